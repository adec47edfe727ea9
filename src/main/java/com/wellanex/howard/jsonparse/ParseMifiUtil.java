/*
 * Scrapes an HTML page with Jsoup: parseWifiInfo pulls the Wi-Fi SSID and passphrase from the form
 * with id passwords_form, and parseWifiUser lists connected devices from the table rows of the
 * form with id users_form. Both public methods return null when the form is missing or parsing
 * throws.
 */
package com.wellanex.howard.jsonparse;

import com.wellanex.howard.bean.DevicesInfo;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * @Description:解析amp html
 */
public class ParseMifiUtil {

    public static String[] parseWifiInfo(String html){
        try {
            Elements forms =   Jsoup.parse(html).select("form");
            String[] wifiinfo= null;
            for(Element form:forms){
                String id = form.attr("id");
                // If several forms share this id, the last one wins.
                if(id.equals("passwords_form")){
                    wifiinfo = parseWifiInfoForm(form);
                }
            }
            return wifiinfo;
        } catch (Exception e) {
            return null;
        }

    }

    private static String[] parseWifiInfoForm(Element element) throws Exception {
        // Index 0 holds the SSID and index 1 the passphrase; either stays null when its input is
        // absent.
        String[] wifiinfo=new String[2];
        Elements inputs = element.select("input");
        for(Element input:inputs){
            String id = input.attr("id");
            if(id.equals("wifi_SSID")){
                String ssid = input.attr("value");
                System.out.println("--------------SSID="+ssid);
                wifiinfo[0]=ssid;
            }
            if(id.equals("passwords_wifi_passPhrase")){
                String pass = input.attr("value");
                wifiinfo[1]=pass;
            }
        }
        return wifiinfo;
    }

    public static List<DevicesInfo> parseWifiUser(String html){
        try {
            Elements forms =   Jsoup.parse(html).select("form");
            List<DevicesInfo> list = null;
            for(Element form:forms){
                String id = form.attr("id");
                if(id.equals("users_form")){
                    list=  parseForm(form);
                }
            }
            return list;
        } catch (Exception e) {
            return null;
        }

    }

    private static List<DevicesInfo> parseForm(Element element) throws Exception {
        List<DevicesInfo> list = new ArrayList<>();
        // select finds rows at any depth, including rows of tables nested inside the form.
        Elements trs = element.select("tr");
        // 第一行是表头，跳过
        for(int i=0;i<trs.size();i++){
            if(i>0){
                DevicesInfo ui = new DevicesInfo();
                // child(0..2) are the name, MAC and IP cells; a row with fewer than three child
                // elements throws IndexOutOfBoundsException, which parseWifiUser turns into null.
                String trname = trs.get(i).child(0).text();
                String trmac = trs.get(i).child(1).text();
                String trip = trs.get(i).child(2).text();
                ui.setName(trname);
                ui.setMac(trmac);
                ui.setIp(trip);
                list.add(ui);
            }
        }
        for(DevicesInfo ui:list){
            System.out.println("--------------DevicesInfo="+ui.toString());
        }
        return list;
    }

}
