/*
 * Holds the string list returned for service 13 under the command ids string "1#2". handleResponse
 * decodes the list into addresses, while text is set only from outside through setText.
 */
package com.netease.nimlib.push.response;

import com.netease.nimlib.biz.response.Response;
import com.netease.nimlib.biz.response.ResponseTag;
import com.netease.nimlib.push.packet.codec.DecodeUtils;
import com.netease.nimlib.push.packet.codec.PacketDecoder;

import java.util.List;

@ResponseTag(serviceId = 13, commandIds = "1#2")
public class StringListResponse extends Response {

    private List<String> addresses;
    private String text;

    @Override
    public PacketDecoder handleResponse(PacketDecoder decoder) throws Exception {
        addresses = DecodeUtils.readStringList(decoder);
        return null;
    }

    public List<String> getAddresses() {
        return addresses;
    }

    public void setAddresses(List<String> addresses) {
        this.addresses = addresses;
    }

    public String getText() {
        // A null text is reported as an empty string, so callers always get a non-null value.
        return text == null ? "" : text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
