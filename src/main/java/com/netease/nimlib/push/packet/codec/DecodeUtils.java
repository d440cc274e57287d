package com.netease.nimlib.push.packet.codec;

import com.netease.nimlib.push.packet.marshal.Property;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads composite values: a {@link Property}, and a string list (a VarInt count, then the strings).
 */
public final class DecodeUtils {

    private DecodeUtils() {
    }

    public static Property readProperty(PacketDecoder decoder) {
        Property property = new Property();
        property.unmarshal(decoder);
        return property;
    }

    public static List<String> readStringList(PacketDecoder decoder) {
        // A count of 0 gives an empty list. Each string read checks its own length against the
        // bytes left.
        int count = decoder.readVarInt();
        List<String> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            list.add(decoder.readString());
        }
        return list;
    }
}
