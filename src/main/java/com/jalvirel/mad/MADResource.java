package com.jalvirel.mad;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

/**
 * This class loads data embedded in the application .JAR file.
 * 
 * It allows the developer to embed <b>String</b>, <b>Image</b> and raw data objects then retrieve
 * them by using their unique integer index.
 * 
 * <p>
 * A resource pack is read from <i>/res/data.res</i> (pack 0) or <i>/res/dataN.res</i> (pack N).
 * It holds a pointer table followed by the elements themselves.
 * </p>
 */


public final class MADResource {

	/** Resources mode identifier */
	private static int mode = 1;	//0 : cached in memory, 1 : read from the resource stream

	/** Stream positioned on the requested resource */
	private static DataInputStream stream = null;

	/** Index of the language variant in '|'-separated strings */
	private static int languageIndex = 0;


	
	// Opens the pack and positions the stream on the requested resource
	MADResource(int idx, int pack) 
	{

		try
		{
			//Close the stream of the previous lookup
			if(stream != null)
			stream.close();

			if(mode == 0)	//Memory cache: load the whole pack once
			{
				// Pack numbers must be below 50, the cache size; a larger one throws, and the
				// exception leaves the stream null.
				if(cache[pack] == null)
				{
					DataInputStream tmp;

					//Open the pack file
					if(pack == 0)
					tmp = new DataInputStream(this.getClass().getResourceAsStream("/res/data.res"));
					else
					tmp = new DataInputStream(this.getClass().getResourceAsStream("/res/data" + pack + ".res"));

					// Only the bytes after the size field are cached, which is why mode 1 skips
					// that int to line up with mode 0.
					int size = tmp.readInt();
	
					cache[pack] = new byte[size];
					tmp.readFully(cache[pack]);
					tmp.close();
				}
			}

			if(mode == 0)
			{
				//Reopen the buffer as the stream
				stream = new DataInputStream(new ByteArrayInputStream(cache[pack]));
			} 
			else if(mode == 1)
			{
				//Get the table at the beginning of the file
				if(pack == 0)
				stream = new DataInputStream(this.getClass().getResourceAsStream("/res/data.res"));
				else
				stream = new DataInputStream(this.getClass().getResourceAsStream("/res/data" + pack + ".res"));

				//Skip the pack size
				stream.readInt();
			} 


			//Change the Id to it's relative value
			int id = idx - stream.readInt();

			// Ids below the pack's first id are not in this pack.
			if(id >= 0)
			{
				// The table pointer is an absolute offset from the start of the file, size field
				// included. For id 3 with pointer 100, the stream sits at byte 24 after reading
				// it, so end is 100 - 20 - 4 = 76 bytes to skip.
				int end;
	

	 			//Move the pointer at the right position
				stream.skipBytes(id*4);

				//Get the relative position of the element
				end = stream.readInt() - (id+2)*4 - 4;

				
				// A short or negative skip means the pointer runs past the pack, so the lookup
				// fails.
				if(end != stream.skipBytes(end))
				{
				System.out.println("UMAD -->> " + "ERROR: ID " + idx + " not in pack " + pack);
				//Nothing to read: the getters return null
				stream = null;
				}

				return;
			}	


			System.out.println("UMAD -->> " + "ERROR: ID " + idx + " not in pack " + pack);
			stream = null;
			return;

		} catch (Exception e)
		{
			System.out.println("UMAD -->> " + e.toString());
			stream = null;
			return;
		}
	}

    
	private static boolean cacheReady = false;	//True once the cache array is allocated
	private static byte[][] cache = null;
	    
    
	/** Choisit le mode de chargement des ressources et alloue le cache si nécessaire */
	public static final void setMode(int mod) {

		mode = mod;
		stream = null;
		
		// The cache is kept across mode switches, so packs already loaded are not read again.
		if(mode == 0 && !cacheReady) {

			cache = new byte[50][];
			for(int i = 0; i < 50; i++)
				cache[i] = null;

			cacheReady = true;
		}	
	}
    
	/** Alloue et retourne une <b>Image</b> correspondant à l'index indiqué<p> */
	public static final Image getImage(int idx) {

		return getImage(idx, 0);

	}
	public static final Image getImage(int idx, int pack) {

		try {

			//Load relative ID
			new MADResource(idx, pack);	

			// When the lookup failed the stream is null, and the exception handler turns that into
			// a null return.
			byte []data = new byte[stream.readInt()];	//Fetch the length to read
			stream.readFully(data);

			return Image.createImage(data, 0, data.length);

		} catch (Exception e)
		{
			System.out.println("UMAD -->> MADResource.getImage error: " + e.toString());
			return null;
		}
	}

	/** Alloue et retourne une <b>String</b> correspondant à l'index indiqué<p> */
	public static final String getString(int idx) {

		return getString(idx, 0);

	}


	/** Alloue et retourne une <b>String</b> correspondant à l'index indiqué<p> */
	public static final String getString(int idx, int pack) {

		try {

			//Load relative ID
			new MADResource(idx, pack);	
				
			//Read the string
			String str = stream.readUTF(); 

			// Strings without '|' are returned whole for every language.
			if(str.indexOf("|") != -1)
			{
				int pos = 0, posPrev = 0;
			
				pos = str.indexOf("|");
				
				int i;
				// With "Yes|Oui|Si" and index 1, the loop stops at the second part and returns
				// "Oui". Index 3 runs out of separators and gives "Bad Language".
				for(i = 0; i != languageIndex && pos != -1; i++)
				{
					posPrev = pos+1;
					pos = str.indexOf("|", pos+1);
				}
	
				if(i == languageIndex)
				{
					if(pos != -1)
						str = str.substring(posPrev, pos);
					else
						str = str.substring(posPrev);
				} else
					str = "Bad Language";
				
			}
	
			return str;

		} catch (Exception e)
		{
			System.out.println("UMAD -->> MADResource.getString error: " + e.toString());
			return null;
		}
	}

	public static final byte[] getRawData(int idx) {

		return getRawData(idx, 0);

	}


	public static final byte[] getRawData(int idx, int pack) {

		try {

			//Load relative ID
			new MADResource(idx, pack);	

			byte []data = new byte[stream.readInt()];				//Read the raw data
			stream.readFully(data);

			return data;

		} catch (Exception e)
		{
			System.out.println("UMAD -->> MADResource.getRawData error: " + e.toString());
			return null;
		}
	}
	

	/**
	* Get the language index used to set the current language.
	*
	*/    
	public static final int getLanguageIndex()
	{
		return languageIndex;
	}

	/**
	* Set the language index used to set the current language.
	* <p/>It selects the variant among the '|'-separated parts of a string.
	* </p>
	*
	*/    
	public static final void setLanguageIndex(int idx)
	{
		languageIndex = idx;
	}
}
