package app.crypto;

import java.util.ArrayList;
import java.util.List;

import app.crypto.usssuu;

public class EventBus {
    private List<GattFrame> packets = new ArrayList<>();
    private int position;

    public void load(byte[] bytes, ApduChunker codec) {
        this.packets = codec.splitPayload(bytes);
        this.position = 0;
    }

    public void loadFragment(ApduResponse response, ApduChunker codec) {
        this.packets = codec.splitCommand(response);
        this.position = 0;
    }

    public void clear() {
        this.packets = new ArrayList<>();
        this.position = 0;
    }

    public GattFrame next() {
        return packets.get(position++);
    }

    public boolean isExhausted() {
        return position == packets.size();
    }

    public boolean isAtStart() {
        return position == 0 && !packets.isEmpty();
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        if (position >= packets.size()) {
            throw new IllegalArgumentException(usssuu.b041004100410А0410АА("", '6', '\u0003'));
        }

        this.position = position;
    }
}
