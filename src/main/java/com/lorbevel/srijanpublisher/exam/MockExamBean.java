package com.lorbevel.srijanpublisher.exam;

/**
 * A selectable entry of a checkbox list: an id, the name shown, and whether it is ticked. Used
 * for the chapters of a mock exam and for the classes at registration.
 */
public class MockExamBean {

    private final String examId;
    private final String examName;
    private boolean selected;

    public MockExamBean(String examId, String examName, boolean selected) {
        this.examId = examId;
        this.examName = examName;
        this.selected = selected;
    }

    public String getExamId() {
        return examId;
    }

    public String getExamName() {
        return examName;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
