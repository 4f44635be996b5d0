package com.taldevex.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

/**
 * A FileInputStream opened on a file, as handed out by the privileged file
 * openers of com.taldevex.file.FileUtils.
 */
public class utilFileInputStream extends FileInputStream
{
    public utilFileInputStream(File file) throws FileNotFoundException
    {
        super(file);
    }
}
