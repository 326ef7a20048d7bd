/*
 * Wraps a list of RechargeProductEntity items and extends BaseDao; the field is null until
 * setProducts runs, and no copy is made on either side.
 */
package com.garveto.jinyong.to;

import com.garveto.jinyong.dao.BaseDao;
import com.garveto.jinyong.entity.RechargeProductEntity;

import java.util.List;

public class RechargeProductsTo extends BaseDao {

    private List<RechargeProductEntity> products;

    public List<RechargeProductEntity> getProducts() {
        return products;
    }

    public void setProducts(List<RechargeProductEntity> products) {
        this.products = products;
    }
}
