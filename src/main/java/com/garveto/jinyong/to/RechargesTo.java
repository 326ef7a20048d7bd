/*
 * Wraps a list of RechargeEntity records and extends BaseDao; setRecharges stores the caller's
 * list as is, null included.
 */
package com.garveto.jinyong.to;

import com.garveto.jinyong.dao.BaseDao;
import com.garveto.jinyong.entity.RechargeEntity;

import java.util.List;

public class RechargesTo extends BaseDao {
    private List<RechargeEntity> recharges;

    public List<RechargeEntity> getRecharges() {
        return recharges;
    }

    public void setRecharges(List<RechargeEntity> recharges) {
        this.recharges = recharges;
    }
}
