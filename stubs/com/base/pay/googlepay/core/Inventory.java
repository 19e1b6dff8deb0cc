package com.base.pay.googlepay.core;

/**
 * Stand-in for the maker's pay SDK (com.base.pay.googlepay.core.Inventory): the billing service can't be had.
 * The billing helper's name for the same inventory as PayInventory.
 */
public class Inventory extends PayInventory {
}
