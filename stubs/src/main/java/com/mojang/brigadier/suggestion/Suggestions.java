// Stand-in for brigadier's Suggestions, written from the mod's own calls; not the real code.
package com.mojang.brigadier.suggestion;

import java.util.List;

// The texts offered for the argument being typed.
public record Suggestions(List<String> list) {
}
