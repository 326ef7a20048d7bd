/*
 * Holds four independent references: a VipSubscriptionsEntity, a BookPackageEntity, a
 * SectionSimpleEntity and a BookSimpleEntity. Each one is null until set and is stored without
 * checks. Nothing here links them or requires exactly one of them to be present.
 */
package com.garveto.jinyong.to;

import com.google.gson.annotations.SerializedName;
import com.garveto.jinyong.entity.BookPackageEntity;
import com.garveto.jinyong.entity.BookSimpleEntity;
import com.garveto.jinyong.entity.SectionSimpleEntity;
import com.garveto.jinyong.entity.VipSubscriptionsEntity;

public class TransactionLogProductTo {

    private VipSubscriptionsEntity subscription;
    /**
     * package is a reserved word in Java, so the field is named packageX, and Gson's
     * SerializedName maps it to the JSON key package when reading and writing.
     */
    @SerializedName("package")
    private BookPackageEntity packageX;
    private SectionSimpleEntity section;

    private BookSimpleEntity book;

    /**
     * Java callers use the name packageX here, while the serialized key stays package.
     */
    public BookPackageEntity getPackageX() {
        return packageX;
    }

    public void setPackageX(BookPackageEntity packageX) {
        this.packageX = packageX;
    }

    public VipSubscriptionsEntity getSubscription() {
        return subscription;
    }

    public void setSubscription(VipSubscriptionsEntity subscription) {
        this.subscription = subscription;
    }

    public SectionSimpleEntity getSection() {
        return section;
    }

    public void setSection(SectionSimpleEntity section) {
        this.section = section;
    }

    public BookSimpleEntity getBook() {
        return book;
    }

    public void setBook(BookSimpleEntity book) {
        this.book = book;
    }
}
