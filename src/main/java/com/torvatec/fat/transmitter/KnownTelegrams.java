/*
 * Loads the named telegrams once, when the class is initialised, and serves them as one shared
 * list that callers search by description. Each line returned by FileUtil.readUncommentedLines
 * becomes one KnownTelegram through KnownTelegram.parse, and the list keeps file order.
 */
package com.torvatec.fat.transmitter;

import com.torvatec.fat.base.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class KnownTelegrams extends ArrayList<KnownTelegram> {
	
	private static final Log LOG = LogFactory.getLog(KnownTelegrams.class);
	
	
    /**
     * Built on first use of the class, so a missing resource or unreadable line surfaces then, as
     * an ExceptionInInitializerError wrapping the RuntimeException.
     */
    public static final KnownTelegrams INSTANCE = new KnownTelegrams();

    /** loads the telegrams from knowntelegrams.txt in the working directory, falling back to the classpath resource */
    private KnownTelegrams() {
        super(32);
        InputStream is = null;
        File knownTelegramsFile=new File("knowntelegrams.txt");
        try {
			is = new FileInputStream(knownTelegramsFile);
		} catch (FileNotFoundException e1) {
			// A missing working-directory file is not an error: is stays null and the classpath
			// copy is tried next.
			LOG.debug(e1);
		}
        if(is==null){
            is = getClass().getClassLoader().getResourceAsStream("knowntelegrams.txt");
            if(is == null )
            	throw new RuntimeException("Ressource knowntelegrams.txt not found");
        }
        try {
        	List<String> lines=FileUtil.readUncommentedLines(is);
			for( String line : lines ) {
			    KnownTelegram ktel = KnownTelegram.parse(line);
			    super.add(ktel); }
        } catch (IOException e) {			
			throw new RuntimeException(e);
		} }

    /**
     * Matches on the description, not the spec. The scan is linear, the first match wins, and null
     * comes back when nothing matches.
     */
    public KnownTelegram getByName( String name ) {
        for( KnownTelegram ktel : this ) {
            if( ktel.getDescription().equals(name) )
                return ktel; }
        return null; } }
