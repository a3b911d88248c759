/*
 * Fixed-size array of particle slots. add puts a particle into the first slot that is empty or
 * holds a finished particle, overwriting it, and returns false only when every slot holds a live
 * one.
 */
package app.particle;

public class ParticlePool
{
    private int capacity = 1024;
    private Particle[] slots;
    
    public ParticlePool()
    {
        slots = new Particle[capacity];
    }

    public ParticlePool(int capacity)
    {
        // Zero or negative sizes are rejected.
        if (capacity <= 0)
            throw new IllegalArgumentException();
        
        this.capacity = capacity;
        this.slots    = new Particle[capacity];
    }

    public boolean add(Particle e)
    {
        if (slots != null)
        {
            int index = 0;

            while (index < slots.length)
            {
                if (slots[ index ] == null || slots[ index ].isAlive() == false)
                    break;

                index++;
            }

            if (index >= slots.length)
                return false;

            slots[ index ] = e;
            return true;
        }

        return false;
    }

    public void clear()
    {
        if (slots != null)
        {
            for (int x = 0; x < slots.length; x++)
                slots[x] = null;
        }
    }
    
    public Particle get(int index)
    {
        // Out-of-range indexes give null instead of throwing.
        if (index >= slots.length || index < 0)
            return null;

        return slots[ index ];
    }

    public int capacity() { return capacity; }
}
