package com.bravara.main.dating.dc;

/**
 * 订单受理列表中的一项（受理列表只持有、清空并计数这个列表，不读写它的字段）
 */
public class dingcanzhuanyong {
}
