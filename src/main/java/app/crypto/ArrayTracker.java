package app.crypto;

import java.util.ArrayList;

/**
 * Responsible for keeping track of allocated arrays so that they can be
 * zeroed out as necessary.
 */
@SuppressWarnings("unchecked")
public class ArrayTracker {
    public ArrayList typeTwoList;
    public ArrayList typeOneList;
    
    public ArrayTracker(){
        // Initialize the tracker's internal ArrayLists
        typeTwoList = new ArrayList();
        typeOneList = new ArrayList();
    }
    
    /**
     * newBooleanArray creates a new array object of the correct type for holding
     * boolean states, as well as tracking the array in the list of allocated
     * arrays, as needed.
     * @param size Length of the array to be allocated
     * @param type Designates the array type being allocated.
     * @return The new array object.
     */
    public boolean[] newBooleanArray( short size, byte type ) {
        boolean[] create = new boolean[ size ];
        track( create, type );
        return create;
    }
    
    /**
     * newByteArray creates a new array object of the correct type for holding
     * arbitrary byte data, as well as tracking the array in the list of 
     * allocated arrays, as needed.
     * @param size Length of the array to be allocated
     * @param type Designates the array type being allocated.
     * @return The new array object.
     */
    public byte[] newByteArray( short size, byte type ) {
        byte[] create = new byte[ size ];
        track( create, type );
        return create;
    }
    
    /**
     * newShortArray creates a new array object of the correct type for holding
     * 16-bit integer data, as well as tracking the array in the list of 
     * allocated arrays, as needed.
     * @param size Length of the array to be allocated
     * @param type Designates the array type being allocated.
     * @return The new array object.
     */
    public short[] newShortArray( short size, byte type ) {
        short[] create = new short[ size ];
        track( create, type );
        return create;
    }
    
    /**
     * newObjectArray creates a new object array for holding object-data, as well
     * as tracking the array in the list of allocated arrays, as needed.
     * @param size Length of the array to be allocated
     * @param type Designates the array type being allocated.
     * @return The new array object.
     */
    public Object[] newObjectArray( short size, byte type ) {
        Object[] create = new Object[ size ];
        track( create, type );
        return create;
    }
    
    /**
     * Determines whether or not an object is being tracked by the system, and
     * if so, in which list.
     * @param referenceObject Reference of the object to inquire about the status of.
     * @return 2 or 1 for the list holding the object, 0 if it is not tracked.
     */
    public byte classify( Object referenceObject ) {
        if(typeTwoList.contains( referenceObject ))
            return 2;
        else
        if(typeOneList.contains( referenceObject ))
            return 1;
        return 0;
    }
    
    /**
     * Places an object into the list for the given type.
     * @param referenceObject Allocated object being tracked
     * @param type List to place the object in (1 or 2)
     */
    private void track( Object referenceObject, byte type ) {
        switch(type){
            case 1: {
                typeOneList.add(referenceObject);
                break; }
            case 2: {
                typeTwoList.add(referenceObject);
                break; }
            default: {
                CardStatusException.throwReason((short) 1);
                break; }
        }
    }
    
    /**
     * zeroArrays will traverse the given list of arrays and set their data
     * to 0, false or null.
     * @return True once the list has been traversed.
     */
    private boolean zeroArrays( ArrayList collection ) {
        for(int i=0; i<collection.size(); i++)
            if(collection.get(i).getClass() == short[].class) {
                short[] temp = (short[]) collection.get(i);
                for(int j=0; j<temp.length; j++)
                    temp[j] = 0;
            }
            else
            if(collection.get(i).getClass() == byte[].class) {
                byte[] temp = (byte[]) collection.get(i);
                for(int j=0; j<temp.length; j++)
                    temp[j] = 0;
            }
            else
            if(collection.get(i).getClass() == boolean[].class) {
                boolean[] temp = (boolean[]) collection.get(i);
                for(int j=0; j<temp.length; j++)
                    temp[j] = false;
            }
            else
            if(collection.get(i).getClass() == Object[].class) {
                Object[] temp = (Object[]) collection.get(i);
                for(int j=0; j<temp.length; j++)
                    temp[j] = null;
            }
        return true;
    }
    
    /**
     * Wipe sets all data of the arrays in one tracked list to 0.
     * @param type Restricts which set of arrays to wipe (1 or 2).
     */
    public void wipe( byte type ) {
        switch(type){
            case 2: {
                zeroArrays(typeTwoList);
                break; }
            case 1: {
                zeroArrays(typeOneList);
                break; }
            default: {
                CardStatusException.throwReason((short) 1);
                break; }
        }
    }
}
