package net.belvetor.io;

import ij.ImagePlus;
import ij.io.FileInfo;
import ij.io.FileOpener;
import ij.io.ImportDialog;

/**
 * ImageJ's File > Import > Raw dialog for one file, giving the image instead of showing it: the
 * user gives the pixel type, size, offset, number of images and byte order.
 */
public class mbImportDialog
{
	private ImportDialog m_importDialog;

	public mbImportDialog(String sFileName, String sDirectory)
	{
		m_importDialog = new ImportDialog(sFileName, sDirectory);
	}

	/** Asks for the layout and reads the file; null if the dialog was cancelled or nothing could be read. */
	public ImagePlus openImage()
	{
		FileInfo fileInfo = m_importDialog.getFileInfo();
		if (fileInfo == null)
			return null;
		// openImage returns the image without displaying it. The result is null if the file could
		// not be read.
		return new FileOpener(fileInfo).openImage();
	}
}
