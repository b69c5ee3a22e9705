/*
 * Standalone program that copies the Spanish base language file to six regional variants, so all
 * seven files carry the same text. Paths are resolved from the working directory, so it must be
 * run from the project root.
 */
package com.zenlatec.simplelogistics.core.datagen;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;

public class GenerateSpanishLangCopies {
    private static final List<String> SPANISH_VARIANTS = List.of(
            "es_ar", "es_cl", "es_mx", "es_uy", "es_ve", "es_ec"
    );

    public static void main(String[] args) throws IOException {
        Path projectRoot = Path.of("").toAbsolutePath();
        Path langFolder = projectRoot.resolve("src/main/resources/assets/simplelogistics/lang");
        Path sourceFile = langFolder.resolve("es_es.json");

        // When the base file is missing, it prints an error and exits before copying anything.
        if (!Files.exists(sourceFile)) {
            System.err.println("ERROR: No se encontró el archivo es_es.json en: " + sourceFile);
            return;
        }

        System.out.println("Archivo base encontrado: " + sourceFile);

        for (String variant : SPANISH_VARIANTS) {
            Path targetFile = langFolder.resolve(variant + ".json");
            // REPLACE_EXISTING overwrites copies from earlier runs. An IOException ends the loop
            // and leaves the files already copied in place.
            Files.copy(sourceFile, targetFile, StandardCopyOption.REPLACE_EXISTING);
            System.out.println("Generado: " + targetFile);
        }

        System.out.println("\nTodos los archivos han sido generados correctamente.");
    }
}
