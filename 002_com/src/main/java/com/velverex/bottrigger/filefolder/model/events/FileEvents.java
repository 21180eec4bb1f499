package com.velverex.bottrigger.filefolder.model.events;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps the text names of file and folder events to constants; fromValue looks a name up,
 * case-sensitively, in a map filled once when the enum loads, and returns null for any unknown
 * name.
 */
public enum FileEvents {

    CREATED("created"),
    MODIFIED("modified"),
    RENAMED("renamed"),
    FOLDERCREATED("folder-created"),
    FOLDERMODIFIED("folder-modified"),
    FOLDERRENAMED("folder-renamed"),
    DELETED("deleted"),
    FILECREATED("file-created"),
    FILEMODIFIED("file-modified"),
    FILERENAMED("file-renamed");
	
    private static final Map<String, FileEvents> BY_VALUE = new HashMap<String, FileEvents>();
    static
    {
        	// Enum constants are built before this block runs, so values() already holds all ten;
        	// each text value is distinct, so none overwrites another.
        	for (FileEvents e : values()) 
        	{
                BY_VALUE.put(e.value, e);
            }
    }

    private FileEvents(String value) {
        this.value = value;
    }

    private String value;
    
    public static FileEvents fromValue(String value) {
        return BY_VALUE.get(value);
    }
}
