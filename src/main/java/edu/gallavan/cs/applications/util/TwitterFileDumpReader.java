/*
 * Reads a text file line by line, starting over from the top when the end is reached, and splits
 * lines into alphanumeric words. getNextLine opens the file lazily on its first call and records
 * lines in lines. getAlphaNumWords filters the split tokens. main reads 100 lines from a fixed
 * path and prints each word list and its words.
 */
package edu.gallavan.cs.applications.util;

import edu.gallavan.cs.Constants;
import edu.gallavan.cs.enc.AES;
import edu.gallavan.cs.enc.HomomorphicScheme;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TwitterFileDumpReader 
{
	
	private BufferedReader br;
	private String fname;
	private transient AES det=null;
	
	private ArrayList<String> lines = new ArrayList<String>();
	
	public TwitterFileDumpReader(String ifname) 
	{
		fname = ifname;
		//We always use scheme with id 1
		det = (AES)HomomorphicScheme.getScheme
				(Constants.HomomorphicProperty
						.DET, 1);
	}
	
	//TODO: May need to make thread safe
	public 
	String 
	getNextLine() 
	{
		//In case the first line has not been read
		if(br==null) {
			try {
				// Opened on the first call rather than in the constructor; a failure here leaves
				// br null.
				br = new BufferedReader(new FileReader(fname));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		String sCurrentLine="";
		try {
				sCurrentLine = br.readLine();
				if(sCurrentLine==null) 
				{
					//Wrap around and reread the line
					br.close();
					br = new BufferedReader(new FileReader(fname));
					sCurrentLine = br.readLine();
				}
				else
				{
					lines.add(sCurrentLine);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		return sCurrentLine;
	}
	
	//Parse line into words split on space/comma/hyphen
	//and keep only the non-empty alphanumeric ones
	
	public 
	List<String> 
	getAlphaNumWords(String line)
	{
		//Split into words
		String[] words = line.split(" |,| |-");

		List<String> alphaNumWords = new ArrayList<String>();

		for(String word : words) 
		{
			//split will introduce blanks
			if(isAlphaNum(word) && !word.isEmpty())
			{
				alphaNumWords.add(word);
			}
		}
		return alphaNumWords;
	}
	
	private 
	boolean 
	isAlphaNum(String word) 
	{
		// Whole-word match of ASCII letters and digits, so a word such as "don't" is rejected
		// outright rather than trimmed.
		String pattern= "^[a-zA-Z0-9]*$";
		if(word.matches(pattern)) 
		{
			return true;
		}
		return false;
	}
	
	public static void main(String[] args) 
	{
		String fname = "data/twitter/natgeo";
		if(args.length>0)
			fname = args[0];
		String home = "/home/ec2-user";
		String fname2 = "phestorm/data/twitter/sciencebig";
		TwitterFileDumpReader tdr = new TwitterFileDumpReader(home+"/"+fname2);
		try 
		{
			for(int i=0; i<100; i++) 
			{
				String line = tdr.getNextLine();
				List<String> wordList =tdr.getAlphaNumWords(line);
				System.out.println("Read wordList of size:"+ wordList.size() +"  list is "+wordList);
				tdr.writePtAndEncTextToFile(wordList);
			}
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void 
	writePtAndEncTextToFile
		(List<String> words) 
	{
		for(String word : words) 
		{
			System.out.println(word);
		}
	}

	class EndOfFileEx extends Throwable {}
}
