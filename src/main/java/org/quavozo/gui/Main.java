/*
 * Builds the JavaFX window: a Pane with absolute pixel positions holds the menu bar, line chart,
 * result area and input controls. The action of every button, menu item and the N/A checkbox is
 * wired to a static handler field on Controller. start hands this window to the Controller
 * instance through setMain before any of that wiring, and the getters at the end expose the
 * controls, chart and series to code outside the class, such as Controller. Nothing is read from
 * the controls here; they only hold what the user enters.
 */
package org.quavozo.gui;

import javafx.application.Application;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.chart.LineChart;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.XYChart;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;
import javafx.scene.shape.Circle;
import javafx.stage.Stage;

public class Main extends Application {

    // komponendid
    private TextArea output = new TextArea();
    /**
     * Created in start, not at construction, so getLineChart returns null until start has run.
     */
    private LineChart<Number,Number> lineChart;
    /**
     * Created with the window object and added to lineChart in start, so points added through
     * getSeries appear on the chart without any further step.
     */
    private XYChart.Series<Number,Number> series = new XYChart.Series<>();

    /**
     * One Controller per window; the handlers attached below are static fields of Controller, so
     * they belong to the class rather than to this instance.
     */
    private Controller controller = new Controller(); // kontroller

    private Button importFile = new Button("Vali fail");
    private Button saveFile = new Button("Salvesta");
    private Button logFile = new Button(".log");
    private Button start = new Button("Start");
    private Button popupButton = new Button("Ava filtri toimingud");
    private Button flush = new Button("Kustuta");
    private Button summary = new Button("Info");
    /**
     * Yes and No are two independent checkboxes with no toggle group, so both or neither can be
     * selected at once; Yes starts selected in start.
     */
    private CheckBox fileHasHeadersYes = new CheckBox("Jah");
    private CheckBox fileHasHeadersNo = new CheckBox("Ei");
    private CheckBox ignoreNaValues = new CheckBox("Ignoreeri");

    private ComboBox<String> separators = new ComboBox<>();
    /**
     * Holds plain text set to "0" in start; nothing here limits it to digits.
     */
    private TextField rowsToSkip = new TextField();
    private TextField naValueText = new TextField();

    public static void main(String[] args) {

        // launch creates the Main instance itself and calls start on the JavaFX application
        // thread.
        launch(args); // käivita GUI

    }

    @Override
    public void start(Stage primaryStage)
    {       
        // aken, mille sisse asetatakse GUI komponendid      
        controller.setMain(this);
        // Pane does no layout of its own, so each control is placed by its setLayoutX/setLayoutY
        // pixel values. Only importFile, rowsToSkip and separators are stacked, by the VBox, 35 px
        // apart from (40,70).
        Pane box = new Pane();
        VBox buttons = new VBox(35);
        buttons.setLayoutX(40);
        buttons.setLayoutY(70);

        // peamenu
        MenuBar menuBar = new MenuBar();
        Menu menuFile = new Menu("File");
        Menu menuSave = new Menu("Save");
        Menu menuHelp = new Menu("Help");
        menuBar.getMenus().addAll(menuFile,menuSave,menuHelp);

        // faili menu
        MenuItem exit = new MenuItem("Exit");
        exit.addEventHandler(ActionEvent.ACTION,Controller.exitButton);

        // Binding makes the menu bar follow the stage width when the window is resized.
        menuBar.prefWidthProperty().bind(primaryStage.widthProperty());
        menuFile.getItems().addAll(exit);

        // abi menu
        MenuItem workflow = new MenuItem("Workflow");
        workflow.addEventHandler(ActionEvent.ACTION,Controller.workflowButton);

        menuHelp.getItems().addAll(workflow);

        // analüüsi tulemuste ala
        output.setEditable(false);
        output.setLayoutX(0);
        // The result area starts at y=550, below the chart placed at y=50.
        output.setLayoutY(550);
        output.setStyle("-fx-padding: 0 100 0 100");
        output.prefWidthProperty().bind(primaryStage.widthProperty()); // text area laius sama peaakna laiusega

        // joonis
        final NumberAxis xAxis = new NumberAxis();
        final NumberAxis yAxis = new NumberAxis();

        lineChart = new LineChart<>(xAxis, yAxis);
        lineChart.setLayoutY(50);
        lineChart.setLayoutX(350);
        lineChart.getData().add(series);
        lineChart.setLegendVisible(false);

        // faili import(leia pathsted)
        importFile.setPrefWidth(75);
        importFile.addEventHandler(ActionEvent.ACTION,Controller.selectFileButtonEventListener);

        // kasutaja ise saab muuta arvu millest failit lugema hakatakse
        rowsToSkip.setText("0");
        rowsToSkip.setPrefWidth(25);

        // kas failil on päis
        fileHasHeadersYes.setLayoutX(35);
        fileHasHeadersYes.setLayoutY(250);
        fileHasHeadersYes.setSelected(true);

        fileHasHeadersNo.setLayoutX(100);
        fileHasHeadersNo.setLayoutY(250);

        // kas failis on N/A ?
        ignoreNaValues.setLayoutX(20);
        ignoreNaValues.setLayoutY(307.5);
        ignoreNaValues.addEventHandler(ActionEvent.ACTION,Controller.naCheckboxListener);

        // mis tekstiga N/A-d asendatakse
        naValueText.setLayoutX(120);
        naValueText.setLayoutY(305);
        naValueText.setPromptText("Väärtusta N/A");


        // popup button
        popupButton.setLayoutX(70);
        popupButton.setLayoutY(380);
        popupButton.setStyle("-fx-text-fill: black;");
        // setStyle replaces the whole style, so each call appends to getStyle() to keep the
        // earlier declarations; every piece except the last ends in ";" so they stay separate.
        popupButton.setStyle(popupButton.getStyle() + "-fx-font-size: 16px;");
        popupButton.setStyle(popupButton.getStyle() + "-fx-background-insets: 2,4,6,4,2;");
        popupButton.setStyle(popupButton.getStyle() + "-fx-padding: 10 20 10 20;");
        popupButton.setStyle(popupButton.getStyle() + "-fx-background-color: linear-gradient(#ffd65b, #e68400), linear-gradient(#ffef84, #f2ba44)");
        popupButton.addEventHandler(ActionEvent.ACTION, Controller.openPopupButtonListener);

        // alusta protsessi
        start.setLayoutX(60);
        start.setLayoutY(475);
        // The circle shape, with min and max size both 60, fixes the button at 60x60 so it stays
        // round; radius 30 is half that size.
        start.setShape(new Circle(30));
        start.setMinSize(60,60);
        start.setMaxSize(60,60);

        start.setStyle("-fx-text-fill: limegreen");
        start.addEventHandler(ActionEvent.ACTION, Controller.startButtonListener);

        // faili andmete kokkuvote
        summary.setLayoutX(150);
        summary.setLayoutY(480);
        // The same round shape at 50x50 for the summary button, with radius 25.
        summary.setShape(new Circle(25));
        summary.setMinSize(50,50);
        summary.setMaxSize(50,50);
        summary.addEventHandler(ActionEvent.ACTION,Controller.summaryButtonListener);

        // style
        importFile.setStyle("-fx-font-weight: bold");

        // salvesta fail
        saveFile.addEventHandler(ActionEvent.ACTION,Controller.saveFileButtonListener);
        saveFile.setLayoutY(750);
        saveFile.setLayoutX(40);

        // muutuse kustutus
        flush.setLayoutX(750);
        flush.setLayoutY(475);
        // Round 60x60 like start, placed on the right side of the window at the same height.
        flush.setShape(new Circle(30));
        flush.setMinSize(60,60);
        flush.setMaxSize(60,60);
        flush.setStyle("-fx-text-fill: red");
        flush.addEventHandler(ActionEvent.ACTION,Controller.clear);

        // logifaili salvestus
        logFile.setLayoutX(750);
        logFile.setLayoutY(750);
        logFile.setStyle("-fx-text-fill: black");
        logFile.addEventHandler(ActionEvent.ACTION,Controller.saveLogButtonListener);

        // eraldaja
        Label separatorLabel = new Label("Eraldaja valik");
        separatorLabel.setLayoutX(40);
        separatorLabel.setLayoutY(170);

        // FileProcessing.toSeparator turns "tab" into the tab character. "." and "|" are split on
        // as they are.
        ObservableList<String> separatorCollection = FXCollections.observableArrayList(";",",",".","|","tab");
        // No item is selected here, so the combo box value stays null until the user picks a
        // separator.
        separators.getItems().addAll(separatorCollection);

        // label (Mitu rida faili algusest eemaldada?)
        Label removeLinesLabel = new Label("Eralda faili algusest read:");
        removeLinesLabel.setLayoutX(20);
        removeLinesLabel.setLayoutY(110);

        // label
        Label hasHeadersLabel = new Label("Kas failil on päised?");
        hasHeadersLabel.setLayoutX(20);
        hasHeadersLabel.setLayoutY(230);

        // label
        Label naValuesLabel = new Label("Kuidas toimida N/A väärtustega?");
        naValuesLabel.setLayoutX(20);
        naValuesLabel.setLayoutY(280);

        Label outputAreaLabel = new Label("Analüüsi tulemused");
        outputAreaLabel.setLayoutX(350);
        outputAreaLabel.setLayoutY(530);

        // tooltips
        Tooltip logTooltip = new Tooltip();
        logTooltip.setText(
                "Salvesta logi fail \n" +
                "oma toimingutest");
        logFile.setTooltip(logTooltip);

        Tooltip saveTooltip = new Tooltip();
        saveTooltip.setText("Salvesta tulemusfail");
        saveFile.setTooltip(saveTooltip);

        Tooltip startTooltip = new Tooltip();
        startTooltip.setText("Alusta failitöötlust");
        start.setTooltip(startTooltip);

        Tooltip flushTooltip = new Tooltip();
        flushTooltip.setText("Kustuta kõik toimingud");
        flush.setTooltip(flushTooltip);

        Tooltip summaryTooltip = new Tooltip();
        summaryTooltip.setText("Näita faili kokkuvõtet");
        summary.setTooltip(summaryTooltip);

        // komponentide lisamine konteinerisse
        buttons.getChildren().addAll(importFile,rowsToSkip,separators);
        // Children are drawn in list order, so later ones such as popupButton are painted above
        // earlier ones where they overlap.
        box.getChildren().addAll(menuBar,lineChart,output,separatorLabel,removeLinesLabel,
                hasHeadersLabel,fileHasHeadersYes,fileHasHeadersNo,naValuesLabel,ignoreNaValues,naValueText,
                buttons,start,summary, saveFile, flush, logFile, outputAreaLabel, popupButton);
        // The minimum size equals the scene size of 950x820, so the window cannot be shrunk past
        // controls placed as far out as x=750 and y=750.
        primaryStage.setMinWidth(950);
        primaryStage.setMinHeight(820);
        primaryStage.setScene(new Scene(box, 950, 820));
        primaryStage.show(); // kuva GUI ruutu peale
}
    // getterid
    public TextArea getOutput() {
        return output;
    }

    public LineChart<Number,Number> getLineChart() {
        return lineChart;
    }

    public TextField getRowsToSkip() {
        return rowsToSkip;
    }

    /**
     * Both header checkboxes are exposed separately, since each can be selected on its own.
     */
    public CheckBox getFileHasHeadersYes() {
        return fileHasHeadersYes;
    }

    public CheckBox getFileHasHeadersNo() {
        return fileHasHeadersNo;
    }

    public CheckBox getIgnoreNaValues() {
        return ignoreNaValues;
    }

    public ComboBox<String> getSeparators() {
        return separators;
    }

    public TextField getNaValueText() {
        return naValueText;
    }

    public XYChart.Series<Number, Number> getSeries() {
        return series;
    }

}
