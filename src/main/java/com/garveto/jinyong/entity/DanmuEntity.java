package com.garveto.jinyong.entity;

/**
 * One danmu of DanMuDataTo. No member is read.
 */
public class DanmuEntity {
}
