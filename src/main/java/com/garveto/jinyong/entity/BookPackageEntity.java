package com.garveto.jinyong.entity;

/**
 * The package of a transaction record. Only its presence is read.
 */
public class BookPackageEntity {
}
