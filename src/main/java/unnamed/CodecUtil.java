/*
 * Helpers for encoding and path work: reading the encoding named in an XML declaration, splitting
 * strings, finding FileNode directories by slash-separated path, and turning a SettingEntry into
 * text, base64-encoding binary content fetched through its data set. resolveDirectory cuts off the
 * file name and hands the rest to resolvePath, which splits it with splitString and walks down the
 * tree through the recursive findChild search. The base64 table is filled once in the static block
 * and read only by loadContentAsBase64.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public final class CodecUtil
{
	private static char[] base64Chars;
	
	static
	{
		// Conversion table of 6-bit values to base64 chars
		String set = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"; 
		base64Chars = set.toCharArray();
	}
	
	public static final String getXmlEncoding(byte[] bytes)
	{
		if(bytes == null || bytes.length < 2)
		{
			return null;
		}
		
		// Find the end of the XML declaration
        int pos = 0;
        
        // Stops at the first '?' directly followed by '>', so pos ends on the '?'; the end check
        // after each step keeps pos + 1 inside the array, and running out of bytes without a match
        // gives null.
        while(bytes[pos] != '?' || bytes[pos + 1] != '>')
        {
        	pos += 1;
        	if(pos + 1 >= bytes.length)
        	{
        		return null;
        	}
        }
        
        // For <?xml version="1.0" encoding='UTF-8'?> the text before "?>" becomes all
        // double-quoted, and the value read below is UTF-8.
        String declaration = new String(bytes, 0, pos).replace('\'', '"');
        
        // Read the quoted value of the encoding attribute (single quotes read as double)
        String encoding = null;
        int valueStart = declaration.indexOf("encoding");

        if (valueStart != -1)
        {
        	// The value is the text between the first two double quotes after the word encoding; a
        	// declaration without that word leaves the result null.
        	valueStart = declaration.indexOf("\"", valueStart) + 1;
	        int valueEnd = declaration.indexOf("\"", valueStart);
	        encoding = declaration.substring(valueStart, valueEnd);        	
        }

        return encoding;
	}
	
	// Resolve directory from full filepath
	public static FileNode resolveDirectory(FileNode fileRoot, String filePath)
	{
		// Everything up to and including the last slash is the directory part: a/b/c.txt resolves
		// a/b/, while a name with no slash belongs to the root.
		int pos = filePath.lastIndexOf('/');
		
		if(pos == -1)
		{
	        return fileRoot;
	    }
		
        return resolvePath(fileRoot, filePath.substring(0, pos + 1));
	}
	
	/**
	 * Empty pieces are dropped, so splitting /a//b/ on / gives [a, b], and an input made only of
	 * tokens gives an empty Vector.
	 */
	public static Vector splitString(String input, String token)
	{
		// Split given string to array taking token as splitter
		final Vector vChunks = new Vector();  
		      
		int pos1 = input.indexOf(token);
		    
		while(pos1 >= 0)
		{
			String chunk = input.substring(0, pos1);
			if(!chunk.equals(""))
			{
				vChunks.addElement(chunk);
			}

			input = input.substring(pos1 + token.length());				
			pos1 = input.indexOf(token);	 			
		}			
		if(!input.equals(""))
		{
			vChunks.addElement(input);
		}            
        return vChunks;
	}	
	
	public static FileNode resolvePath(FileNode fileRoot, String filePath)
	{
		// Split stripped path at slashes and return rightmost
        String chopped = filePath;
		
		// Strip leading and trailing slashes
		if((filePath != null) && (!chopped.equals("")))
		{
			if(chopped.charAt(0)=='/')
			{
				chopped = chopped.substring(1, chopped.length());
			}
			if(chopped.length() > 0)
			{
				if(chopped.charAt(chopped.length() - 1)=='/')
				{
					chopped = chopped.substring(0, chopped.length() - 1);
				}
			}
		}
		
		String dirName = chopped;
		String rootName = fileRoot.getName();

		// Fast result for the root itself
		if(filePath.equals("/"))		
		{
			return fileRoot;
		}
		// Only the trimmed copy is compared, so /root/ returns the root when the root is named
		// root.
		if(dirName.equals(rootName))
		{
			return fileRoot;
		}
		
		// The untrimmed path is split here; the empty pieces around its slashes are dropped by
		// splitString.
		final Vector path = splitString(filePath, "/");
		
		// Directory name will surely be located rightmost
		dirName = (String)path.elementAt(path.size() - 1);
		
    	FileNode matchedDir = null;
    	
    	int dirCount;
    	// With several segments the first is taken to name the root and skipped; each later one is
    	// searched below the last node found, and the final search result, possibly null, is
    	// returned. For root/a/b, a is searched under fileRoot and b under the node found for a.
    	if((dirCount = path.size()) != 1)
    	{
    		FileNode startNode = fileRoot;
    		String rootDir = (String)path.elementAt(0);
    		
    		for(int i = 1; i < dirCount; i++)
    		{
    			// A failed search leaves startNode at the previous match, so the next segment is
    			// searched from there.
    			if(matchedDir != null)
    				startNode = matchedDir;
    			
    			dirName = (String)path.elementAt(i);
    			matchedDir = findChild(startNode, dirName);
    		}

    		return matchedDir;
    	}
    	
    	// A single segment is searched anywhere below the root.
    	return findChild(fileRoot, dirName);
	}
	
	private static Class stringClass;
	
	/**
	 * Depth-first: a child whose name does not match has its whole subtree searched before the
	 * next sibling is checked, so the first match in that order wins.
	 */
	private static FileNode findChild(FileNode startFrom, String dirName)
	{
		// Find dir name recursively downwards
		FileNode matchedDirNode = null;
		boolean found = false;
		
		for(int i = 0, count2 = startFrom.size(); i < count2 && !found; i++)
		{
			Class childClass = startFrom.childAt(i).getClass();
			// The String class is looked up once and cached in stringClass; only children whose
			// class is exactly String are skipped, all others are cast to FileNode.
			Class cls = stringClass;
			if(cls == null)
			{
				try
				{
					cls = Class.forName("java.lang.String");
				}
				catch(ClassNotFoundException e)
				{
					throw new NoClassDefFoundError(e.getMessage());
				}
				stringClass = cls;
			}
			
			// String children are not directory nodes
			if(childClass != cls)
			{
				FileNode dirNode;
				if((dirNode = (FileNode)startFrom.childAt(i)).getName().equals(dirName))
				{
					found = true;
					matchedDirNode = dirNode;
				}
				
				if(!found)
				{
					matchedDirNode = findChild(dirNode, dirName);
					if(matchedDirNode != null)
					{
						found = true;
					}
				}
			}
		}
		return matchedDirNode;
	}
	
	/**
	 * Types 0, 1 and every type other than 2 return the entry's text; type 2 reads the column
	 * named by the entry's key from the DataSet held as its value. A null entry gives an empty
	 * string.
	 */
	public static String loadContentAsBase64(SettingEntry sval)
	{
		String enc = ""; 
		
		if(sval == null) 
		{
			return enc;
		}
		
		if (sval.type == 0 || sval.type == 1)
		{
			enc = sval.getText();
		}
		// Data bound values are read from the data set
		else if(sval.type == 2)
		{
			DataSet dataSet = ((DataSet)sval.getValue());
			String vName = sval.getKey();
			
			int vType = dataSet.getSource().getColumnType(vName);
			// Column type 0 holds a file name or storage key whose bytes get base64-encoded; any
			// other column type returns the stored value unchanged.
			if(vType == 0)
		    {
				SoapClient.showProgress = true;
		    	String vData = dataSet.getValue(vName);

				byte[] buffer = null;
				
		    	// Read content from the media filesystem or from record storage
		    	if(dataSet.getSource() instanceof MediaFileSystem)
		    	{
		    		// A missing file, a missing storage entry or a failed read leaves buffer null,
		    		// so the result stays empty.
		    		if(FileUtils.fileExists(vData))
		    		{
		    			int fileSize = FileUtils.getFileSize(vData);
		    			buffer = new byte[fileSize];
				        
						DataInputStream in = FileUtils.openInputStream(vData);
						try 
						{ 
							in.readFully(buffer);
						} 
						catch (IOException e) 
						{ 
							e.printStackTrace();
							buffer = null;
						}
						finally
						{
							try
							{
								in.close();
							}
							catch (IOException e)
							{
							}
						}		    			
		    		}
		    	}
		    	else
		    	{
			    	if(RmsStorage.hasEntry(vData))
			    	{
				    	buffer = StorageUtil.readBytes(vData);
			    	}		    		
	    		}
				if(buffer != null)
				{
				    byte[] data = buffer;
				    int limit = data.length;
				    
				    StringBuffer out = new StringBuffer((limit * 3) / 2);
				    // Triplets are taken while at least three bytes remain: with 5 bytes, one
				    // triplet uses bytes 0 to 2 and idx ends at 3.
				    int parts = limit - 3;
				    
				    int idx = 0;
				    int idx2 = 0;
				    
				    // Translate all full triplets from 8 bits * 3 => 6 bits * 4
				    while (idx <= parts)
				    {
				      byte b1 = data[(idx++)];
				      byte b2 = data[(idx++)];
				      byte b3 = data[(idx++)];
				      // Three bytes form a 24-bit number that is cut into four 6-bit indexes from
				      // the top; masking with 0xFF stops negative bytes from sign-extending into
				      // the upper bits.
				      int inAccum = (b1 & 0xFF) << 16 | (b2 & 0xFF) << 8 | b3 & 0xFF;
				      
				      out.append(base64Chars[(inAccum >> 18 & 0x3F)]);
				      out.append(base64Chars[(inAccum >> 12 & 0x3F)]);
				      out.append(base64Chars[(inAccum >> 6 & 0x3F)]);
				      out.append(base64Chars[(inAccum & 0x3F)]);
				      // A CRLF follows every 15th group, so full lines hold 60 characters.
				      if (idx2++ >= 14)
				      {
				        idx2 = 0;
				        out.append("\r\n");
				      }
				    }
				    // Encode the remaining one or two bytes with padding
				    if (idx == limit - 2)
				    {
				      byte b1 = data[idx];
				      byte b2 = data[(idx + 1)];
				      int inAccum = (b1 & 0xFF) << 16 | (b2 & 0xFF) << 8;
				      
				      out.append(base64Chars[(inAccum >> 18 & 0x3F)]);
				      out.append(base64Chars[(inAccum >> 12 & 0x3F)]);
				      out.append(base64Chars[(inAccum >> 6 & 0x3F)]);
				      out.append("=");
				    }
				    else if (idx == limit - 1)
				    {
				      byte b1 = data[idx];
				      int inAccum = (b1 & 0xFF) << 16;
				      out.append(base64Chars[(inAccum >> 18 & 0x3F)]);
				      out.append(base64Chars[(inAccum >> 12 & 0x3F)]);
				      out.append("==");
				    }
				    enc = out.toString();
				}
		    }
		    else
		    {
		    	// value found directly within the column
		    	enc = dataSet.getValue(vName);
		    }
		}
		else
		{
			enc = sval.getText();
		}

		return enc;
	}
}
