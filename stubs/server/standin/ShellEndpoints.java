package standin;

import static standin.BackendStandIn.ok;
import static standin.BackendStandIn.reply;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/** Backend stand-in: the start and shell endpoints (version, usage logs, crash upload, pay orders, APK). */
class ShellEndpoints {

    ShellEndpoints(BackendStandIn s) {
        // 版本信息: homeFlag "Y" opens the formal app; versionUrl points at this server's APK
        s.on("appVisit/getVersion", req -> {
            if (s.data.getJSONObject("version") == null) {
                return reply(101, "暂无版本信息");
            }
            JSONObject info = new JSONObject(true);
            info.putAll(s.data.getJSONObject("version"));
            byte[] apk = apk();
            info.put("versionSize", String.format("%.2f", apk.length / 1048576.0));
            info.put("versionUrl", s.url() + "/download/app.apk");
            return ok(BackendStandIn.list(info));
        });
        s.on("download/app.apk", req -> apk());
        s.on("appStateless/saveAppLog", req -> {
            JSONObject log = new JSONObject(true);
            log.putAll(req.params);
            log.put("createDate", BackendStandIn.now());
            s.data.getJSONArray("logs").add(log);
            return reply(100, "成功");
        });
        s.on("appStateless/uploadLog", req -> {
            BackendStandIn.Part file = req.files.get("File");
            if (file == null) {
                return reply(101, "没有日志文件");
            }
            JSONObject upload = new JSONObject(true);
            upload.put("userId", req.p("userId"));
            upload.put("fileName", file.fileName);
            upload.put("text", new String(file.bytes, StandardCharsets.UTF_8));
            s.data.getJSONArray("uploads").add(upload);
            return reply(100, "上传成功");
        });
        s.on("payThirdCallBack/queryOrderStatus", req -> {
            JSONObject order = s.order(req.p("traceno"));
            if (order == null) {
                return reply(300, "订单不存在");
            }
            JSONObject o = reply(100, "成功");
            o.put("orderStatus", order.getIntValue("orderStatus"));
            return o;
        });
        // 网页支付: the page PayActivity opens; the payment service is not rebuilt, so it answers unpaid
        s.on("pay/page", req -> {
            JSONObject order = s.order(req.p("traceno"));
            if (order == null) {
                return "<html><body>订单不存在</body></html>";
            }
            return "<html><body><p>订单 " + order.getString("traceno") + "</p><p>金额 ￥" + order.getString("amount")
                    + "</p><p>" + (order.getIntValue("orderStatus") == 1 ? "已支付" : "未支付") + "</p></body></html>";
        });
    }

    /** The APK the update downloads: the app's own resource package as built. */
    private static byte[] apk() throws java.io.IOException {
        return Files.readAllBytes(Paths.get("target/resources.ap_"));
    }
}
