/*
 * Interactive console tool, run on its own through main rather than as a data provider, that
 * clones the copper pipe's resource files into a new pipe material. It reads a material name and a
 * mining tool choice from standard input. generatePipe then copies the blockstate, item and block
 * models, textures, loot table and recipe files from the copper template, rewriting copper to the
 * new name, and finally appends the new block id to two block tag files. Each step prints a
 * message and skips when its template or folder is missing, so a run can produce only some of the
 * files.
 */
package com.zenlatec.simplelogistics.core.datagen;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Scanner;
import java.util.stream.Stream;

public class NewPipeGenerator {

    /**
     * The JVM working directory; every path is resolved from it, so the tool must run from the
     * project root or each template lookup misses.
     */
    private static final String PROJECT_ROOT = System.getProperty("user.dir");
    private static final String MOD_ID = "simplelogistics";
    private static final String TEMPLATE_MATERIAL = "copper";

    public static void main(String[] args) {
        Scanner scanner = new Scanner(System.in);
        System.out.print("\n>>> Ingresa el nombre del nuevo material (ej. diamond, netherite): ");
        // Normalises the name, so "Blue Steel " becomes blue_steel.
        String nuevoMaterial = scanner.nextLine().trim().toLowerCase().replace(" ", "_");

        if (nuevoMaterial.isEmpty()) {
            System.err.println("El nombre no puede estar vacío.");
            return;
        }

        System.out.println("\n>>> Selecciona la herramienta de minado para el bloque:");
        System.out.println("   1. Pickaxe (Pico)");
        System.out.println("   2. Axe (Hacha)");
        System.out.println("   3. Shovel (Pala)");
        System.out.print("Elige una opción (1, 2 o 3): ");
        String opcionTool = scanner.nextLine().trim();

        // Any answer other than 2 or 3, including an empty line, keeps pickaxe.
        String toolType = "pickaxe";
        if (opcionTool.equals("2")) {
            toolType = "axe";
        } else if (opcionTool.equals("3")) {
            toolType = "shovel";
        }

        System.out.println("\n-----------------------------------------");
        System.out.println("Generando: " + nuevoMaterial + "_pipe");
        System.out.println("Plantilla Base: " + TEMPLATE_MATERIAL + "_pipe");
        System.out.println("Herramienta Asignada: " + toolType);
        System.out.println("NOTA: Las texturas existentes NO serán reemplazadas.");
        System.out.println("-----------------------------------------");

        // Errors are printed rather than rethrown, and files written before the failure stay on
        // disk. Closing the scanner in finally also closes System.in.
        try {
            generatePipe(nuevoMaterial, toolType);
            System.out.println("\n¡LISTO! Proceso finalizado con éxito.");
            System.out.println("Revisa 'data/simplelogistics/recipe/' para ajustar el crafteo.");
        } catch (Exception e) {
            System.err.println("Ocurrió un error fatal al generar los archivos: " + e.getMessage());
            e.printStackTrace();
        } finally {
            scanner.close();
        }
    }

    private static void generatePipe(String newMaterial, String toolType) throws IOException {
        Path resourcesPath = Paths.get(PROJECT_ROOT, "src", "main", "resources");

        Path assetsPath = resourcesPath.resolve("assets/" + MOD_ID);
        Path dataPath = resourcesPath.resolve("data/" + MOD_ID);

        System.out.println("Procesando estructuras...");

        copyAndReplace(
                assetsPath.resolve("blockstates"),
                TEMPLATE_MATERIAL + "_pipe.json",
                newMaterial + "_pipe.json",
                TEMPLATE_MATERIAL, newMaterial
        );

        copyAndReplace(
                assetsPath.resolve("models/item"),
                TEMPLATE_MATERIAL + "_pipe.json",
                newMaterial + "_pipe.json",
                TEMPLATE_MATERIAL, newMaterial
        );

        // Block models come as several files sharing the copper_pipe prefix, so they are found by
        // listing the folder.
        copyModels(assetsPath.resolve("models/block"), TEMPLATE_MATERIAL, newMaterial);

        copyTextures(assetsPath.resolve("textures/block"), TEMPLATE_MATERIAL, newMaterial);

        copyAndReplace(
                dataPath.resolve("loot_table/blocks"),
                TEMPLATE_MATERIAL + "_pipe.json",
                newMaterial + "_pipe.json",
                TEMPLATE_MATERIAL, newMaterial
        );

        copyAndReplace(
                dataPath.resolve("recipe"),
                TEMPLATE_MATERIAL + "_pipe.json",
                newMaterial + "_pipe.json",
                TEMPLATE_MATERIAL, newMaterial
        );

        // The tool choice picks the vanilla mineable tag file, such as
        // data/minecraft/tags/block/mineable/axe.json for option 2.
        updateTag(resourcesPath.resolve("data/minecraft/tags/block/mineable/" + toolType + ".json"), "simplelogistics:" + newMaterial + "_pipe");

        updateTag(resourcesPath.resolve("data/create/tags/block/wrench_pickup.json"), "simplelogistics:" + newMaterial + "_pipe");
    }

    /**
     * Reads the template as UTF-8 text and writes the new file beside it, overwriting any file
     * already there. Replacement is plain text, not regex, and the second pass rewrites every
     * remaining occurrence of the old string: with material gold, a copper_pipe reference becomes
     * gold_pipe and a copper_ingot id becomes gold_ingot.
     */
    private static void copyAndReplace(Path folder, String oldFileName, String newFileName, String oldStr, String newStr) throws IOException {
        Path source = folder.resolve(oldFileName);
        Path dest = folder.resolve(newFileName);

        if (!Files.exists(source)) {
            System.out.println(" [!] Falta la siguiente plantilla JSON: " + source.getFileName());
            return;
        }

        String content = Files.readString(source, StandardCharsets.UTF_8);

        content = content.replace(oldStr + "_pipe", newStr + "_pipe");
        content = content.replace(oldStr, newStr);

        Files.createDirectories(folder);

        Files.writeString(dest, content, StandardCharsets.UTF_8);
        System.out.println(" -> JSON Generado: " + dest.getFileName());
    }

    private static void copyModels(Path folder, String template, String newName) throws IOException {
        if (!Files.exists(folder)) return;

        // try-with-resources closes the directory stream. Each target name replaces every copper
        // in the file name, and an IOException on one model is reported without stopping the
        // others.
        try (Stream<Path> paths = Files.list(folder)) {
            paths.filter(p -> p.getFileName().toString().startsWith(template + "_pipe"))
                    .forEach(source -> {
                        String originalName = source.getFileName().toString();
                        String targetName = originalName.replace(template, newName);
                        try {
                            copyAndReplace(folder, originalName, targetName, template, newName);
                        } catch (IOException e) {
                            System.err.println("Error procesando el modelo: " + originalName);
                        }
                    });
        }
    }

    private static void copyTextures(Path folder, String template, String newName) throws IOException {
        if(!Files.exists(folder)) return;
        try(Stream<Path> paths = Files.list(folder)) {
            // Only PNG files are copied, byte for byte with no text rewrite. An existing texture
            // at the target name is left untouched, so hand-made textures survive reruns.
            paths.filter(p -> p.getFileName().toString().startsWith(template + "_pipe") && p.toString().endsWith(".png"))
                    .forEach(source -> {
                        String originalName = source.getFileName().toString();
                        String targetName = originalName.replace(template, newName);
                        Path dest = folder.resolve(targetName);

                        try {
                            if (Files.exists(dest)) {
                                System.out.println(" [KEEP] Conservada textura existente: " + targetName);
                            } else {
                                Files.copy(source, dest);
                                System.out.println(" -> Textura copiada: " + targetName);
                            }
                        } catch (IOException e) {
                            System.err.println("Error procesando archivo de textura: " + originalName);
                        }
                    });
        }
    }

    private static void updateTag(Path tagFile, String resourceLocation) throws IOException {
        if (!Files.exists(tagFile)) {
            System.err.println(" [!] Archivo Tag JSON no encontrado: " + tagFile.getFileName());
            return;
        }

        String content = Files.readString(tagFile, StandardCharsets.UTF_8);

        // An id already present in quoted form ends the method, so rerunning the tool adds no
        // duplicate entry.
        if (content.contains("\"" + resourceLocation + "\"")) {
            return;
        }

        // The leading ",?" in the pattern swallows an existing trailing comma, so the commas never
        // double. Example: {"values": ["a"]} ends as ["a",\n    "<id>"\n  ]}.
        String replacement = (content.matches("(?s).*\\[\\s*\\].*") ? "" : ",") + "\n    \"" + resourceLocation + "\"\n  ]";

        // Insert the new entry just before the closing bracket of the values array
        content = content.replaceFirst("(?s)(\"values\"\\s*:\\s*\\[[^\\]]*?),?\\s*\\]", "$1" + replacement);

        // Only when the text does not end in a closing brace, a last closing bracket at the very
        // end is rewritten with the same replacement.
        if (!content.endsWith("}")) {
            content = content.replaceAll(",?\\s*\\]\\s*$", replacement);
        }

        // The whole tag file is rewritten with the edited text.
        Files.writeString(tagFile, content, StandardCharsets.UTF_8);
        System.out.println(" -> Registro añadido al Tag: " + tagFile.getFileName());
    }
}
