// Stand-in for Mojang logging's LogUtils, written from the mod's own calls; not the real code.
package com.mojang.logging;

public class LogUtils {
}
