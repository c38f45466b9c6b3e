/*
 * Reuses packet objects through a shared free list of at most twenty nodes linked by next. obtain
 * pops a node, or allocates a new one when the list is empty, and fills it with a copy of the
 * given data. recycle clears a packet's fields and pushes it back if the list has room; every list
 * change happens under one lock.
 */
package app.crypto;

import java.util.Arrays;

public class Packet {

        private static final Object POOL_LOCK=new Object();
        private static final int MAX_POOL_SIZE=20;

        private boolean recycled;

        private String tag ;

        private byte[] data;
    
        private int type ;
        private long timestamp ; 
        
        private static int sPoolSize=0;
        public Packet next;
        private static Packet sPool=null ;


        private Packet() {

        }

        public static Packet obtain( String sourceTag, int type,byte[] packetData, long timestamp) {

            Packet packet;
            synchronized(POOL_LOCK ){
                
                if(sPool!=null){
                    packet=sPool;
                    sPool=packet.next;

                    packet.next=null;
                    packet.recycled=false;
                    sPoolSize--;

                }else{
                    packet=new Packet();
                }
            }

            packet.tag=sourceTag;
            packet.type=type;
            // The array is copied, so later changes by the caller don't reach the packet; a null
            // array throws here.
            packet.data= Arrays.copyOf(packetData,packetData.length) ;
            packet.timestamp=timestamp;

            return packet;

        }
        
        public void recycle(){

            synchronized(POOL_LOCK){

                // Makes a second recycle call do nothing, so a node can't be pushed twice and end
                // up linking to itself.
                if(!recycled){

                    this.data=null;      
                    this.type=0 ;
                    this.tag=null;
                    this.recycled=true;

                    if(sPoolSize<MAX_POOL_SIZE){

                        next = sPool;
                        sPool = this;

                        sPoolSize++;
                    }
                }
            }
        }

        public boolean isRecycled(){
            return recycled;
        }

        public byte[] getData(){
            return Arrays.copyOf(data, data.length);

        }

        public int getType(){
            return type;
        }

        public long getTimestamp(){
            return timestamp;
        }

        public String getTag(){
            return tag;
        }
         

 }
