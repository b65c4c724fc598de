/*
 * Carries one landmark change: the container it came from, the landmark affected, the kind of
 * change and two float coordinates. Values are fixed at construction and only read afterwards, and
 * listeners receive the event through LandmarkEventListener.onEvent.
 */
package net.belvetor.mbat.plugins.registration;

public class LandmarkEvent {
    /**
     * Kinds of change a listener can tell apart, covering adding, removing, selection changes and
     * the active landmark.
     */
    public enum EVENT_TYPE {
        LANDMARK_ADD,
        LANDMARK_REMOVE,
        LANDMARK_ADD_TO_SELECTION,
        LANDMARK_CLEAR_ADD_TO_SELECTION,
        LANDMARK_REMOVE_FROM_SELECTION,
        LANDMARK_UPDATE_ACTIVE,
        LANDMARK_CLEAR_ACTIVE_AND_SELECTED
    }

    private JImageContainer source;
    private RegistrationLandmarkDetails eventObject;
    private EVENT_TYPE eventType;
    private float relativeXPos, relativeYPos;

    public LandmarkEvent(JImageContainer source, RegistrationLandmarkDetails eventObject, EVENT_TYPE eventType, float relativeXPos, float relativeYPos) {
        this.source = source;
        this.eventObject = eventObject;
        this.eventType = eventType;
        this.relativeXPos = relativeXPos;
        this.relativeYPos = relativeYPos;
    }

    public RegistrationLandmarkDetails getEventObject() {
        return eventObject;
    }


    public EVENT_TYPE getEventType() {
        return eventType;
    }

    public float getRelativeXPos() {
        return relativeXPos;
    }

    public float getRelativeYPos() {
        return relativeYPos;
    }

    public JImageContainer getSource() {
        return source;
    }
}
