/*
 * Presents the files of one media folder (photos, music or videos) as table rows. The constructor
 * picks the starting folder from a device system property or the first built-in path for that
 * kind. loadRows lists that folder, tries the built-in paths in turn if listing throws, then
 * copies the requested fields of each file record into DataRow objects numbered from 0. save
 * defers to the superclass.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

public final class MediaFileSystem extends DataTable 
{
	private static final String[] PHOTO_PATHS = {"file:///c:/pictures/","file:///e:/dcim/"};
	private static final String[] MUSIC_PATHS = {"file:///c:/sounds/"};
	private static final String[] VIDEO_PATHS = {"file:///c:/videos/"};
	private static boolean fcAvailable;
	/**
	 * Checked once at class load; when the property is absent, loadRows returns an empty Vector at
	 * once.
	 */
	static
	{
		// File connection API is available when its version property is set
		if (System.getProperty("microedition.io.file.FileConnection.version")==null)
			fcAvailable = false;
		else
			fcAvailable = true;
	}
	private String[] searchPaths;	
	private String currentDir;
	
	// Returns the directory currently browsed
	public final String getCurrentDir()
	{
		return this.currentDir;
	}
	
	public MediaFileSystem(int kind)
	{	
		switch(kind)
		{
		case 0:
			currentDir = System.getProperty("fileconn.dir.photos");
			searchPaths = PHOTO_PATHS;
			break;
		case 1:
			currentDir = System.getProperty("fileconn.dir.music");
			searchPaths = MUSIC_PATHS;
			break;
		case 2:
			currentDir = System.getProperty("fileconn.dir.videos");
			searchPaths = VIDEO_PATHS;
			break;
		}

		// Fall back to the first known path
		if(currentDir == null)
		{
			currentDir = searchPaths[0];
		}
	}	

	public final Vector loadRows(String[] selectColumns)
	{
		if(!fcAvailable) return new Vector();
		
		Vector files = new Vector();
		
		Integer fileCount = new Integer(0);
		
		// Find a suitable location to start traversal
		try
		{
			FileUtils.listFiles(files, currentDir, fileCount);
		}
		catch(Exception e)
		{
			// Fallback paths are tried in order; the first that lists without an exception becomes
			// currentDir, and if none does currentDir keeps its old value.
			for(int i = 0; i < searchPaths.length; i++)
			{
				try
				{
					FileUtils.listFiles(files, searchPaths[i], fileCount);					
					currentDir = searchPaths[i];
					break;
				}
				catch(Exception e2)
				{					
				}
			}
		}
		
		// Create rowset with required columns
		Vector rowSet = new Vector(files.size());
		Enumeration enu = files.elements();
		int rowIndex = 0;
		
		while(enu.hasMoreElements())
		{
			String[] root = (String[])enu.nextElement();
			String[] row = new String[selectColumns.length]; 
			
			// Each file record holds six fields in fixed order: ID, Type, FileName, File, DateTime
			// and Size; a column name outside these leaves its cell null.
			for(int col = 0; col < selectColumns.length; col++)
			{
				String colName = selectColumns[col];
				if(colName.equals("ID"))
				{
					row[col] = root[0];
				}
				else if(colName.equals("Type"))
				{
					row[col] = root[1];
				}
				else if(colName.equals("FileName"))
				{
					row[col] = root[2];
				}
				else if(colName.equals("File"))
				{
					row[col] = root[3];
				}
				else if(colName.equals("DateTime"))
				{
					row[col] = root[4];
				}
				else if(colName.equals("Size"))
				{
					row[col] = root[5];
				}
			}
			
			rowSet.addElement(new DataRow(rowIndex++, row));
		}
		return rowSet;
	}
	
	public final void write(String[] columns, Vector rows, Vector deleted, boolean merge)
	{
	}
	
	public final void save(Vector rows)
	{
		super.save(rows);
	}	
}
