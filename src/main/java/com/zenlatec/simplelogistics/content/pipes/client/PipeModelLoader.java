/*
 * Turns a geometry-loader JSON object into a PipeModelGeometry that carries only a material name.
 * The loader keeps no state, so the one shared INSTANCE can serve any model.
 */
package com.zenlatec.simplelogistics.content.pipes.client;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonObject;

import net.neoforged.neoforge.client.model.geometry.IGeometryLoader;

/**
 * Loader that creates PipeModelGeometry from model JSON.
 */
public class PipeModelLoader implements IGeometryLoader<PipeModelGeometry> {

    public static final PipeModelLoader INSTANCE = new PipeModelLoader();

    @Override
    public PipeModelGeometry read(JsonObject jsonObject, JsonDeserializationContext context) {
        // Default to "oak" if not specified
        String material = jsonObject.has("material") ? jsonObject.get("material").getAsString() : "oak";
        // The material string becomes part of each sub-model path built in PipeModelGeometry.
        return new PipeModelGeometry(material);
    }
}
