package net.belvetor.hierarchyEditor.io;

import java.io.File;

import javax.swing.filechooser.FileFilter;

import net.belvetor.hierarchyEditor.util.IlfUtil;

/**
 * A file chooser filter for one extension that may itself hold a dot, such as
 * "atlas.xml"; directories are always shown.
 */
public class AtlasFileNameExtensionFilter extends FileFilter {

	private String description;
	private String extension;

	public AtlasFileNameExtensionFilter(String description, String extension) {
		this.description = description;
		this.extension = extension;
	}

	public boolean accept(File file) {
		// The match ignores case, so "ATLAS.XML" passes a filter for "atlas.xml".
		return file.isDirectory() || extension.equalsIgnoreCase(IlfUtil.getFilenameExtension(file));
	}

	public String getDescription() {
		return description;
	}
}
