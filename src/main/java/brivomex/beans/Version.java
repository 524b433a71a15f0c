package brivomex.beans;

/**
 * The program's version number, as Common.appVersion holds it.
 */
public class Version
{

    private int number;

    public Version(int number)
    {
        // The number is stored as given, with no range check.
        this.number = number;
    }
}
