package com.valbetec.massunfollower.requests.payload;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The fields every reply carries: status is "ok" on success, and message explains a "fail".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class StatusResult {
    public String status;
    public String message;
}
