package com.fentavik.seamless.model;

import org.json.JSONObject;

/**
 * One entry of a video manifest's accessories; a slot without an object still makes one.
 */
public class Accessories {

    private final JSONObject jsonObject;

    public Accessories(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }
}
