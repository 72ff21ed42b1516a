/*
 * Wraps a non-null encoding name as a value object: two instances are equal exactly when their
 * names are equal.
 */
package encoding;

public final class Encoding {
    public final String name;
    
    public Encoding(final String name) {
        if (name == null)
            throw new NullPointerException("name is null");
        
        this.name = name;
    }
    
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof Encoding))
            return false;
        return name.equals(((Encoding) obj).name);
    }
    
    @Override
    public int hashCode() {
        // Equal names give equal hashes, since the XOR with a fixed constant preserves equality.
        return name.hashCode() ^ 1000003;
    }
    
    @Override
    public String toString() {
        return "Encoding{name=\"" + name + "\"}";
    }
}
