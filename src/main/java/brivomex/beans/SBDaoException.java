package brivomex.beans;

/**
 * Checked exception declared by the data-access finders of the beans. It carries no data of its
 * own; callers catch it next to SQLException.
 */
public class SBDaoException extends Exception
{
}
