/*
 * Static helpers for HTTP calls: turning a map into a JSON object string, testing a response code,
 * and building a URL with an encoded query string.
 */
package com.brateren.pongladder.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONStringer;

public class HttpUtils {
    private static final int SUCCESS_CODE=200;
    public static String hashMapToJson(HashMap<String,Object> params){
        JSONStringer _jsonStringer=new JSONStringer();
        try {
            _jsonStringer.object();
            Set<String> keys=params.keySet();
            for(String key:keys){
                // Keys come out in HashMap iteration order, with each value written through
                // JSONStringer.value.
                _jsonStringer.key(key).value(params.get(key));
            }
            _jsonStringer.endObject();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return _jsonStringer.toString();
    }

    public static boolean isSuccued(int code){
        boolean _isSuccued=false;
        switch (code){
            // Only exactly 200 counts as success, so 201 or 204 return false.
            case SUCCESS_CODE:
                _isSuccued=true;
                break;
        }
        return _isSuccued;
    }

    public static String spLiteUrl(String host,String path,Map<String,String> params){
        StringBuilder _builder=new StringBuilder();
        _builder.append(host);
        _builder.append(path);
        // A null map adds nothing. An empty map appends "?", which the trailing delete then
        // removes. Example: host "h", path "/p" and params {a: "x y"} give "h/p?a=x%20y".
        if(params!=null){
            _builder.append("?");
            for(String _key:params.keySet()){
                _builder.append(_key);
                _builder.append("=");
                _builder.append(encodeValue(params.get(_key)));
                _builder.append("&");
            }
            _builder.deleteCharAt(_builder.length()-1);
        }
        return _builder.toString();

    }

    private static String encodeValue(String value){
        try {
            // URLEncoder turns spaces into "+", which becomes "%20" here. A literal "+" in the
            // input was already encoded as "%2B", so it is unaffected. A null value becomes the
            // text "null".
            return URLEncoder.encode(String.valueOf(value),"UTF-8").replace("+","%20");
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(value);
        }
    }
}
