/*
 * Stand-in for the payment SDK behind pay type 1 (billing stand-in): the result SignManager hands
 * to its listener. The stand-in never takes a payment, so every result stands for "not paid".
 */
package com.daldafen.sudai.sign;

public class SignResult {

    SignResult() {
    }
}
