/*
 * Serializes a request or reply with Kryo: a type character, a week key, and a user id and a
 * response that may each be null. read must consume the fields in the same order write produces
 * them: char, string, then DET, then Additive.
 */
package edu.gallavan.cs.hb;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.KryoSerializable;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import edu.gallavan.cs.type.Additive;
import edu.gallavan.cs.type.DET;

public class TransferDTO implements KryoSerializable{

	char type;
	String week;
	DET userId;
	Additive resp;
	
	public void read (Kryo kryo,  Input input) {
        type = input.readChar();
        week = input.readString();
        
        kryo.getRegistration(DET.class);
        kryo.getRegistration(TransferDTO.class);
        // readObjectOrNull pairs with writeObjectOrNull, which records whether the value was null
        // before writing the object itself.
        userId = kryo.readObjectOrNull(input, DET.class);		
        resp = kryo.readObjectOrNull(input, Additive.class);
    }
	 
	public void write (Kryo kryo, Output output) {
        output.writeChar(type);
        output.writeString(week);
        
        kryo.getRegistration(DET.class);
        kryo.getRegistration(TransferDTO.class);
        kryo.writeObjectOrNull(output, userId, DET.class);		
        kryo.writeObjectOrNull(output, resp, Additive.class);
    }
	
}
