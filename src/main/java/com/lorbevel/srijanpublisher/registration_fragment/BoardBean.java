/*
 * Holds one board entry as plain mutable state: an id, a name, a description, an int image id and
 * a selection flag. The constructor sets all five at once, and each can then be read or replaced
 * through its own getter and setter, with no checks.
 */
package com.lorbevel.srijanpublisher.registration_fragment;

public class BoardBean  {
    private String board_name;
    private String board_id;
    private int image_id;
    private boolean isSelectBoard;
    private String board_desc;

    /**
     * Arguments come flag first, then id, name, description and image id, unlike the field order,
     * so callers must not swap the id and name strings.
     */
    public BoardBean(boolean isSelectBoard, String board_id, String board_name, String board_desc, int image_id) {
        this.isSelectBoard = isSelectBoard;
        this.board_id = board_id;
        this.board_name = board_name;
        this.board_desc = board_desc;
        this.image_id = image_id;

    }
    public boolean isSelectBoard() {

        return isSelectBoard;
    }

    public void setSelectBoard(boolean selectBoard) {

        isSelectBoard = selectBoard;
    }
    public String getBoard_name() {
        return board_name;
    }

    public void setBoard_name(String board_name) {
        this.board_name = board_name;
    }

    public String getBoard_id() {
        return board_id;
    }

    public void setBoard_id(String board_id) {
        this.board_id = board_id;
    }

    public String getBoard_desc() {
        return board_desc;
    }

    public void setBoard_desc(String board_desc) {
        this.board_desc = board_desc;
    }

    public int getImage_id() {
        return image_id;
    }
    public void setImage_id(int image_id) {
        this.image_id = image_id;
    }
}
