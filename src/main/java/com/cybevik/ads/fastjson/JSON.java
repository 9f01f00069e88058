package com.cybevik.ads.fastjson;

/**
 * The library's name for fastjson's JSON: its static methods (parseArray, toJSONString) are
 * inherited.
 */
public abstract class JSON extends com.alibaba.fastjson.JSON {
}
