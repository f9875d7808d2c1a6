/*
 * Kryo serializer for SecureField values that writes each value together with its concrete class.
 */
package edu.gallavan.cs.enc;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.Serializer;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

public class SecureFieldSerializer extends Serializer<SecureField> {

    @Override
    public void write(Kryo kryo, Output output, SecureField sf) {
        kryo.writeClassAndObject(output, sf);

    }

    @Override
    public SecureField read(Kryo kryo, Input input, Class<SecureField> type) {
        // The class recorded on write chooses which implementation is rebuilt, so the declared
        // type argument is not consulted.
        final SecureField sf = (SecureField) kryo.readClassAndObject(input);
        return sf;
    }

}
