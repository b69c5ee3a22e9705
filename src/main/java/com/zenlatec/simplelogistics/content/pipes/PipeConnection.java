/*
 * Describes how a pipe side connects: not at all, to another pipe, or to an inventory it extracts
 * from or inserts into. The lowercase names are the serialized string values.
 */
package com.zenlatec.simplelogistics.content.pipes;

import net.minecraft.util.StringRepresentable;

public enum PipeConnection implements StringRepresentable {
    NONE("none"),
    PIPE("pipe"),
    INVENTORY_EXTRACT("inventory_extract"),
    INVENTORY_INSERT("inventory_insert");

    private final String name;

    PipeConnection(String name) {
        this.name = name;
    }

    @Override
    public String getSerializedName() {
        return name;
    }

    public boolean isConnected() {
        return this != NONE;
    }

    public boolean isInventory() {
        return this == INVENTORY_EXTRACT || this == INVENTORY_INSERT;
    }
}
