/*
 * Carries one stored card's details, billing address and flags as mutable fields, each with a
 * getter and setter, and validates or formats nothing. It extends CustomerProfileDataBean, which
 * adds no members, so every value lives in this class. Most values are strings; isOutSideUS is a
 * boolean and cardExpiryDays an Integer. getEmail and setEmail act on the card email rather than
 * on a separate value.
 */
package com.brilator.orders.databeans;

/**
 * Bean for a customer's credit card
 */

public class CustomerCreditCard extends CustomerProfileDataBean {
    /**
     * Field names here begin with a capital letter while their accessors use the usual bean form,
     * so getCardId pairs with CardId. Any reflection-based mapper that reads fields directly sees
     * the capitalized names.
     */
    private String CardId="";
    private String CardBillingId="";
    private String CardType="";
    private String CardName="";
    private String CardNumber="";
    private String CardExpiry="";
    private String CardCVV="";
    private String CardFirstName="";
    private String CardLastName="";
    private String CardEmail="";
    /**
     * Defaults to false. The getter isOutSideUS maps to the bean property outSideUS, while
     * setIsOutSideUS maps to isOutSideUS, so tools that pair accessors by property name see two
     * separate properties.
     */
    private boolean isOutSideUS=false;
    private String CardState="";
    private String CardCity="";
    private String CardAddress="";
    private String CardAddress2="";
    private String CardZip="";
    /**
     * Held as the string "0" by default rather than as a boolean, and the setter stores any string
     * it is given without checking it.
     */
    private String defaultCard="0";
    /**
     * A boxed Integer starting at 0, so setCardExpiryDays(null) is accepted and a caller that
     * unboxes getCardExpiryDays then throws NullPointerException.
     */
    private Integer cardExpiryDays=0;
    private String phoneNumber = "";
    private String email = "";
    private String cardIsActivated = "";


    public String getCardId() {
        return CardId;
    }

    public void setCardId(String cardId) {
        this.CardId = cardId;
    }

    public String getCardBillingId() {
        return CardBillingId;
    }

    public void setCardBillingId(String cardBillingId) {
        this.CardBillingId = cardBillingId;
    }

    public String getCardType() {
        return CardType;
    }

    public void setCardType(String cardType) {
        this.CardType = cardType;
    }

    public String getCardName() {
        return CardName;
    }

    public void setCardName(String cardName) {
        this.CardName = cardName;
    }

    public String getCardNumber() {
        return CardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.CardNumber = cardNumber;
    }

    public String getCardExpiry() {
        return CardExpiry;
    }

    public void setCardExpiry(String cardExpiry) {
        this.CardExpiry = cardExpiry;
    }

    public String getCardCVV() {
        return CardCVV;
    }

    public void setCardCVV(String cardCVV) {
        this.CardCVV = cardCVV;
    }

    public String getCardFirstName() {
        return CardFirstName;
    }

    public void setCardFirstName(String cardFirstName) {
        this.CardFirstName = cardFirstName;
    }

    public String getCardLastName() {
        return CardLastName;
    }

    public void setCardLastName(String cardLastName) {
        this.CardLastName = cardLastName;
    }

    public String getCardEmail() {
        return CardEmail;
    }

    public void setCardEmail(String cardEmail) {
        this.CardEmail = cardEmail;
    }

    public boolean isOutSideUS() {
        return isOutSideUS;
    }

    public void setIsOutSideUS(boolean outSideUS) {
        this.isOutSideUS = outSideUS;
    }

    public String getCardState() {
        return CardState;
    }

    public void setCardState(String cardState) {
        this.CardState = cardState;
    }

    public String getCardCity() {
        return CardCity;
    }

    public void setCardCity(String cardCity) {
        this.CardCity = cardCity;
    }

    public String getCardAddress() {
        return CardAddress;
    }

    public void setCardAddress(String cardAddress) {
        this.CardAddress = cardAddress;
    }

    public String getCardAddress2() {
        return CardAddress2;
    }

    public void setCardAddress2(String cardAddress2) {
        this.CardAddress2 = cardAddress2;
    }

    public String getCardZip() {
        return CardZip;
    }

    public void setCardZip(String cardZip) {
        this.CardZip = cardZip;
    }

    public String getDefaultCard() {
        return defaultCard;
    }

    public void setDefaultCard(String defaultCard) {
        this.defaultCard = defaultCard;
    }

    public Integer getCardExpiryDays() {
        return cardExpiryDays;
    }

    public void setCardExpiryDays(Integer cardExpiryDays) {
        this.cardExpiryDays = cardExpiryDays;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    /**
     * Returns CardEmail, the same value getCardEmail returns, so the two getters always agree.
     */
    public String getEmail() {
        return CardEmail;
    }

    /**
     * Writes CardEmail, so setEmail("a") followed by setCardEmail("b") leaves both getEmail and
     * getCardEmail returning "b".
     */
    public void setEmail(String email) {
        this.CardEmail = email;
    }

    public String getCardIsActivated() {
        return cardIsActivated;
    }

    public void setCardIsActivated(String cardIsActivated) {
        this.cardIsActivated = cardIsActivated;
    }

}
