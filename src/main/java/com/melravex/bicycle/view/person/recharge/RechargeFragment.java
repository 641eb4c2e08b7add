package com.melravex.bicycle.view.person.recharge;

/**
 * 充值：余额不足以为设备缴费时打开，直接用支付宝或微信为当前设备缴费（同设备充值页面）。
 */
public class RechargeFragment extends DeviceRechargeFragment {
}
