package com.netease.nimlib.push.packet.marshal;

import com.netease.nimlib.push.packet.codec.PacketDecoder;
import com.netease.nimlib.push.packet.codec.PacketEncoder;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A set of tagged values: each integer tag holds a string, read back as a string, int or long.
 * On the wire: a VarInt count, then per entry a VarInt tag and a string.
 */
public class Property {

    /**
     * Insertion order is kept, so marshal writes tags in the order they were put. Putting a tag
     * again keeps its place and replaces the value.
     */
    private final Map<Integer, String> values = new LinkedHashMap<>();

    public void put(int tag, String value) {
        values.put(tag, value);
    }

    public String getString(int tag) {
        return values.get(tag);
    }

    /**
     * 0 when the tag is absent.
     */
    public int getInteger(int tag) {
        String value = values.get(tag);
        // A value that is not a decimal int throws NumberFormatException.
        return value == null ? 0 : Integer.parseInt(value);
    }

    /**
     * 0 when the tag is absent.
     */
    public long getLong(int tag) {
        String value = values.get(tag);
        return value == null ? 0L : Long.parseLong(value);
    }

    public void marshal(PacketEncoder encoder) {
        encoder.putVarInt(values.size());
        for (Map.Entry<Integer, String> entry : values.entrySet()) {
            encoder.putVarInt(entry.getKey());
            encoder.putString(entry.getValue());
        }
    }

    public void unmarshal(PacketDecoder decoder) {
        int count = decoder.readVarInt();
        for (int i = 0; i < count; i++) {
            int tag = decoder.readVarInt();
            // A tag repeated on the wire keeps the later value. Entries already present stay,
            // because the map is not cleared first.
            values.put(tag, decoder.readString());
        }
    }

    @Override
    public String toString() {
        return "Property" + values;
    }
}
