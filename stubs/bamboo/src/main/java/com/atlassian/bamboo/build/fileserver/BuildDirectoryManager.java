// Stand-in for the Bamboo host's build folders (the real host cannot be had here): only what the plug-in calls or a host hands in.
package com.atlassian.bamboo.build.fileserver;

import java.io.File;

public interface BuildDirectoryManager {
    File getBaseBuildWorkingDirectory();
}
