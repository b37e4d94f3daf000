/*
 * Calls the Tencent map web service over blocking HTTP GET for reverse geocoding and place
 * suggestions, and wraps each reply in a ResponseResult. Each public method builds a query URL
 * from baseUrl, the caller's input and the shared mapKey, then opens an HttpURLConnection. It
 * reads the whole body only on HTTP 200, decodes it as UTF-8, parses it with fastjson and checks
 * the service's status field. Only status 0 with a usable payload yields code 0; every other
 * branch, and any IOException, yields code -1 with an empty string as data. Because the calls wait
 * on the network, callers must run them off the Android main thread.
 */
package com.evvilio.uniplugin.maple_tencentmap.utils;

import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.evvilio.uniplugin.maple_tencentmap.entity.ResponseResult;
import com.tencent.mapsdk.raster.model.LatLng;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 网络请求工具
 */
public class NetUtil {
    /**
     * Sent as the key query parameter on every request built in this class; all four request
     * methods read it.
     */
    private static final String mapKey = "YOUR_MAP_KEY";

    /**
     * 接口地址，系统属性 maple.map.api 可指向其他服务（例如本机）
     */
    private static String baseUrl() {
        // The property is read on each call rather than cached, so changing it affects the next
        // request.
        return System.getProperty("maple.map.api", "https://apis.map.qq.com");
    }

    /**
     * 腾讯地图逆地址解析
     * @param location  string  坐标
     */
    public static ResponseResult<Map<String, String>> componentAddress(String location) {
        // location is inserted as given, so the caller must pass the latitude-then-longitude text
        // that latLngToAddress also builds, for example "39.9,116.4".
        String url = baseUrl() + "/ws/geocoder/v1/?location=" + location+ "&key=" + mapKey;
        HttpURLConnection conn = null;
        InputStream inputStream;
        try {
            // A malformed URL throws MalformedURLException, a subclass of IOException, so it ends
            // in the -1 catch below.
            URL urlClient = new URL(url.trim());
            conn = (HttpURLConnection) urlClient.openConnection();
            // getResponseCode sends the request and waits for the reply; any status other than 200
            // returns -1 without reading the body.
            if (HttpURLConnection.HTTP_OK == conn.getResponseCode()) {
                inputStream = conn.getInputStream();
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] buf = new byte[1024];
                int count;
                // Copies the body in 1024-byte chunks until read returns -1 at end of stream.
                // Decoding only after all bytes are collected keeps a multi-byte UTF-8 character
                // intact when it straddles a chunk boundary.
                while (-1 != (count = inputStream.read(buf))) {
                    bos.write(buf, 0, count);
                    bos.flush();
                }
                String s = bos.toString("utf-8");
                if (DataUtil.isNotNull(s)) {
                    // The full response body is logged at error level on every non-empty read.
                    Log.e("latLngToAddress", s);
                    Map<String, Object> map = (Map<String, Object>) JSONObject.parse(s);
                    if (map != null) {
                        // Concatenating with an empty string turns a missing status into the text
                        // "null" and a number into its digits. A non-numeric status that passes
                        // isNotNull makes parseInt throw NumberFormatException, which the
                        // IOException handler does not catch, so it reaches the caller.
                        String status = "" + map.get("status");
                        if (DataUtil.isNotNull(status)) {
                            // Only status 0 counts as success; any other value returns -1, and the
                            // service's own message is not passed on.
                            if (Integer.parseInt(status) == 0) {
                                Map<String, Object> result = (Map) map.get("result");
                                if (result != null) {
                                    // The address_component object is returned as parsed, so a
                                    // reply without it still gives code 0 with null data.
                                    Map<String, String> addressComponent = (Map) result.get("address_component");
                                    return new ResponseResult(0, addressComponent);
                                } else {
                                    return new ResponseResult(-1, "");
                                }
                            } else {
                                return new ResponseResult(-1, "");
                            }
                        } else {
                            return new ResponseResult(-1, "");
                        }
                    } else {
                        return new ResponseResult(-1, "");
                    }
                } else {
                    return new ResponseResult(-1, "");
                }
            } else {
                return new ResponseResult(-1, "");
            }
        } catch (IOException e) {
            e.printStackTrace();
            return new ResponseResult(-1, "");
        } finally {
            // Disconnecting also closes the response stream.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * 腾讯地图逆地址解析
     * @param latLng  LatLng  坐标
     */
    public static ResponseResult<Map<String, String>> latLngToAddress(LatLng latLng) {
        // Formats latitude first, then longitude, joined by a comma; for example, 39.9 and 116.4
        // give location=39.9,116.4.
        String url = baseUrl() + "/ws/geocoder/v1/?location=" + latLng.getLatitude() + "," + latLng.getLongitude() + "&key=" + mapKey;
        HttpURLConnection conn = null;
        InputStream inputStream;
        try {
            URL urlClient = new URL(url.trim());
            conn = (HttpURLConnection) urlClient.openConnection();
            if (HttpURLConnection.HTTP_OK == conn.getResponseCode()) {
                inputStream = conn.getInputStream();
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] buf = new byte[1024];
                int count;
                while (-1 != (count = inputStream.read(buf))) {
                    bos.write(buf, 0, count);
                    bos.flush();
                }
                String s = bos.toString("utf-8");
                if (DataUtil.isNotNull(s)) {
                    Log.e("latLngToAddress", s);
                    Map<String, Object> map = (Map<String, Object>) JSONObject.parse(s);
                    if (map != null) {
                        String status = "" + map.get("status");
                        if (DataUtil.isNotNull(status)) {
                            if (Integer.parseInt(status) == 0) {
                                Map<String, Object> result = (Map) map.get("result");
                                if (result != null) {
                                    // Builds a flat map of strings with the input coordinates
                                    // echoed back, the formatted address and, when present, a
                                    // landmark title, rather than returning the raw result object.
                                    Map<String, String> addressMap = new HashMap<>();
                                    // 纬度
                                    addressMap.put("latitude", "" + latLng.getLatitude());
                                    // 经度
                                    addressMap.put("longitude", "" + latLng.getLongitude());
                                    // A missing address field becomes the text "null" rather than
                                    // being left out of the map.
                                    addressMap.put("address", "" + result.get("address"));
                                    Map<String, Object> addressReference = (Map) result.get("address_reference");
                                    if (addressReference != null) {
                                        // landmark is added only when both address_reference and
                                        // its landmark_l2 object exist, so callers must allow for
                                        // the key being absent.
                                        Map<String, Object> landmarkL2 = (Map) addressReference.get("landmark_l2");
                                        if (landmarkL2 != null) {
                                            addressMap.put("landmark", "" + landmarkL2.get("title"));
                                        }
                                    }
                                    // The map carries latitude, longitude and address every time,
                                    // and landmark only sometimes.
                                    return new ResponseResult(0, addressMap);
                                } else {
                                    return new ResponseResult(-1, "");
                                }
                            } else {
                                return new ResponseResult(-1, "");
                            }
                        } else {
                            return new ResponseResult(-1, "");
                        }
                    } else {
                        return new ResponseResult(-1, "");
                    }
                } else {
                    return new ResponseResult(-1, "");
                }
            } else {
                return new ResponseResult(-1, "");
            }
        } catch (IOException e) {
            e.printStackTrace();
            return new ResponseResult(-1, "");
        } finally {
            // Disconnecting also closes the response stream.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * 腾讯地图搜索
     */
    public static ResponseResult<List<Map<String, Object>>> suggestion(String keyword) {
        // Unlike the geocoder methods, this URL is not trimmed before it is parsed.
        String url = baseUrl() + "/ws/place/v1/suggestion/?keyword=" + keyword + "&key=" + mapKey;
        HttpURLConnection conn = null;
        InputStream inputStream;
        try {
            URL urlClient = new URL(url);
            conn = (HttpURLConnection) urlClient.openConnection();
            if (HttpURLConnection.HTTP_OK == conn.getResponseCode()) {
                inputStream = conn.getInputStream();
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] buf = new byte[1024];
                int count;
                while (-1 != (count = inputStream.read(buf))) {
                    bos.write(buf, 0, count);
                    bos.flush();
                }
                String s = bos.toString("utf-8");
                if (DataUtil.isNotNull(s)) {
                    Log.e("addressToLatLng", s);
                    Map<String, Object> map = (Map<String, Object>) JSONObject.parse(s);
                    if (map != null) {
                        String status = "" + map.get("status");
                        if (DataUtil.isNotNull(status)) {
                            if (Integer.parseInt(status) == 0) {
                                // The suggestion entries sit under data. A missing or empty list
                                // is reported as -1, so callers cannot tell "no matches" from a
                                // failed request.
                                List<Map<String, Object>> result = (List) map.get("data");
                                if (result != null && result.size() > 0) {
                                    // Each entry is passed on as the parsed JSON map, with its
                                    // values in their parsed types rather than converted to
                                    // strings.
                                    return new ResponseResult(0, result);
                                } else {
                                    return new ResponseResult(-1, "");
                                }
                            } else {
                                return new ResponseResult(-1, "");
                            }
                        } else {
                            return new ResponseResult(-1, "");
                        }
                    } else {
                        return new ResponseResult(-1, "");
                    }
                } else {
                    return new ResponseResult(-1, "");
                }
            } else {
                return new ResponseResult(-1, "");
            }
        } catch (IOException e) {
            e.printStackTrace();
            // On IOException this method returns a -1 result, like the geocoder methods.
            return new ResponseResult(-1, "");
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * 腾讯地图搜索
     */
    public static ResponseResult<List<Map<String, Object>>> suggestion(String keyword_, String keyword) {
        // Builds the same request from keyword as the one-argument overload, so for the same
        // keyword both give the same result.
        String url = baseUrl() + "/ws/place/v1/suggestion/?keyword=" + keyword + "&key=" + mapKey;
        HttpURLConnection conn = null;
        InputStream inputStream;
        try {
            URL urlClient = new URL(url);
            conn = (HttpURLConnection) urlClient.openConnection();
            if (HttpURLConnection.HTTP_OK == conn.getResponseCode()) {
                inputStream = conn.getInputStream();
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] buf = new byte[1024];
                int count;
                while (-1 != (count = inputStream.read(buf))) {
                    bos.write(buf, 0, count);
                    bos.flush();
                }
                String s = bos.toString("utf-8");
                if (DataUtil.isNotNull(s)) {
                    Log.e("addressToLatLng", s);
                    Map<String, Object> map = (Map<String, Object>) JSONObject.parse(s);
                    if (map != null) {
                        String status = "" + map.get("status");
                        if (DataUtil.isNotNull(status)) {
                            if (Integer.parseInt(status) == 0) {
                                // Same rule as the one-argument overload: only a non-empty data
                                // list yields code 0.
                                List<Map<String, Object>> result = (List) map.get("data");
                                if (result != null && result.size() > 0) {
                                    return new ResponseResult(0, result);
                                } else {
                                    return new ResponseResult(-1, "");
                                }
                            } else {
                                return new ResponseResult(-1, "");
                            }
                        } else {
                            return new ResponseResult(-1, "");
                        }
                    } else {
                        return new ResponseResult(-1, "");
                    }
                } else {
                    return new ResponseResult(-1, "");
                }
            } else {
                return new ResponseResult(-1, "");
            }
        } catch (IOException e) {
            e.printStackTrace();
            // On IOException this returns a -1 result, the same as the single-argument suggestion.
            return new ResponseResult(-1, "");
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

}
