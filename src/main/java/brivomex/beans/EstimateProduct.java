package brivomex.beans;

import brivomex.entities.EstimateProductEntity;

/**
 * One line of an estimate, holding the product's name, price and totals as they stood when the
 * estimate was saved. The estimate saves its lines through its estimateProducts collection.
 */
public class EstimateProduct extends EstimateProductEntity
{
}
