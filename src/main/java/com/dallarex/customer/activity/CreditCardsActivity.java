package com.dallarex.customer.activity;

import com.dallarex.customer.payment.CardsActivity;

/**
 * Manages the saved cards (list, add, delete) in the same screen as payment.CardsActivity. Here a
 * tap on a card opens its details (DeleteCardActivity) instead of picking it.
 */
public class CreditCardsActivity extends CardsActivity {
}
