// Stand-in for the app's backend: the pay services' word that an order was paid, as the areas
// that make pay orders take it. Alipay posts to the order's notify_url a form of out_trade_no,
// trade_status and total_fee; the WeChat stand-in posts to WX_PATH (the backend stand-in's own
// path, as the app names none) a form of prepay_id and result_code. The orders are an area's rows
// {outTradeNo, prepayId (WeChat), fee, status (0 unpaid, 1 paid)}.
package backend;

import com.google.gson.JsonObject;

import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;

class PayNotice {
    /** The WeChat stand-in's notice path; every area whose orders WeChat pays serves it. */
    static final String WX_PATH = "/app/wx/notify";

    /**
     * Settles, once, the table's order that the notice names if the notice says it was paid (for
     * Alipay, of the order's fee): answered "success", or else "fail"; null when the table holds no
     * such order (a WeChat notice may be another area's).
     */
    static Reply answer(Req req, Table orders, Consumer<JsonObject> settle) {
        Map<String, String> form = req.form();
        boolean wx = form.containsKey("prepay_id");
        JsonObject order = orders.first(o -> wx ? form.get("prepay_id").equals(Store.str(o, "prepayId"))
                : Objects.equals(form.get("out_trade_no"), Store.str(o, "outTradeNo")));
        if (order == null) {
            return null;
        }
        boolean paid = wx ? "SUCCESS".equals(form.get("result_code")) : alipayPaid(form, order.get("fee").getAsDouble());
        synchronized (orders) {
            if (paid && order.get("status").getAsInt() == 0) {
                order.addProperty("status", 1);
                settle.accept(order);
            }
        }
        return Reply.text(paid ? "success" : "fail");
    }

    private static boolean alipayPaid(Map<String, String> form, double fee) {
        String status = form.get("trade_status");
        try {
            return ("TRADE_SUCCESS".equals(status) || "TRADE_FINISHED".equals(status))
                    && Math.abs(Double.parseDouble(form.get("total_fee")) - fee) <= 0.005;
        } catch (RuntimeException e) {
            return false;
        }
    }
}
