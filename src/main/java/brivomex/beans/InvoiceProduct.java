package brivomex.beans;

import brivomex.entities.InvoiceProductEntity;

/**
 * One line of an invoice, holding the product's name, price and totals as they stood when the
 * invoice was saved. The invoice saves its lines through its invoiceProducts collection.
 */
public class InvoiceProduct extends InvoiceProductEntity
{
}
