/*
 * Serializable holder that pairs a Storm SpoutDeclarer with the component name of the encryption
 * bolt placed after that spout; getComponentName returns the bolt's name, not the spout id.
 */
package edu.gallavan.cs.topology;

import java.io.Serializable;

import org.apache.storm.topology.SpoutDeclarer;

//just wrap the spoutDeclarer


public class CflSpoutDeclarer implements Serializable{
	private static final long serialVersionUID = -1880796506990669218L;
	SpoutDeclarer bd = null;
	String lastCompId;
	public CflSpoutDeclarer(SpoutDeclarer bd, String lastCompId) {
		this.bd = bd;
		this.lastCompId = lastCompId;
	}
	public String getComponentName() {
		return this.lastCompId;
	}

}
