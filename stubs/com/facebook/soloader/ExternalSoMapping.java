// Stand-in for SoLoader's ExternalSoMapping: maps library names to the merged libraries that hold them.
package com.facebook.soloader;

public interface ExternalSoMapping {
}
