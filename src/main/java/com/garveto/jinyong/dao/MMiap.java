/*
 * Recharge item extended with a pay_code string; toString prints the inherited fields followed by
 * pay_code.
 */
package com.garveto.jinyong.dao;

public class MMiap extends Recharge {

    /**
     * pay_code : 000
     */

    public String pay_code;

    /**
     * pay_code is printed without quotes, unlike title and descriptor.
     */
    @Override
    public String toString() {
        return "MMiap{" +
                "title='" + title + '\'' +
                ", descriptor='" + descriptor + '\'' +
                ", amount=" + amount +
                ", price=" + price +
                ", id=" + id +
                ", pay_code=" + pay_code +
                '}';
    }
}
