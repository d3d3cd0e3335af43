/*
 * Holds the shared state of the data filtering window and the JavaFX handlers that act on it.
 * Choosing a file stores its path and empties the data map. Each Start reads the file only when
 * the map is empty, turns the expression built in the filter popup into operator form, keeps the
 * matching rows and plots how many remain. Later starts therefore narrow the kept rows further,
 * and Clear or a new file forces a fresh read. The handlers reach every control through the static
 * Main reference, so setMain has to run before any of them fires. Save, Info and the log button
 * work on whatever map or output the last step left.
 */
package org.quavozo.gui;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.chart.XYChart;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableColumn.CellDataFeatures;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;
import javafx.scene.shape.Circle;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.stage.FileChooser;
import javafx.stage.Stage;
import javafx.util.Callback;

import org.quavozo.main.FileProcessing;
import org.quavozo.main.Operations;

public class Controller {

	/**
	 * Shared by all handlers and set through setMain; until then it is null, and any handler that
	 * reaches a control through it throws.
	 */
	private static Main main;
	private static File file;
	private static String filePath;
	/**
	 * Replaced on each start by the column names of the current data; the popup's header box reads
	 * it when the popup opens, so the box is empty before the first start.
	 */
	private static List<String> headers = new ArrayList<String>();
	private static List<Object> mapSize = new ArrayList<Object>();
	/**
	 * One text area for the whole program. The popup shows it and its buttons append to it, and
	 * Start reads it directly, so a typed expression persists between popup openings and starts.
	 */
	private static TextArea mainArea = new TextArea();
	private static TextField expressionArea = new TextField();
	/**
	 * Keyed by string, with each value a list of cell strings; the Info window shows one row per
	 * value list. Start replaces the map with a filtered copy, so getData returns the current
	 * narrowed data.
	 */
	private static Map<String, List<String>> data = new HashMap<String, List<String>>();

	static EventHandler<ActionEvent> exitButton =
			new EventHandler<ActionEvent>() { //Exit the programm
				public void handle(ActionEvent event) {
					// Ends the JVM at once with status 0, without going through any stage close
					// handling.
					System.exit(0);
				}
			};

			static EventHandler<ActionEvent> selectFileButtonEventListener = new EventHandler<ActionEvent>() {

				@Override
				public void handle(ActionEvent event) {
					FileChooser fileChooser = new FileChooser();

					//Set extension filter
					fileChooser.getExtensionFilters().addAll(
							new FileChooser.ExtensionFilter("All files", "*.*"),
							new FileChooser.ExtensionFilter("csv files (*.csv)", "*.csv"),
							new FileChooser.ExtensionFilter("txt files (*.txt)", "*.txt"),
							new FileChooser.ExtensionFilter("data files (*.data)", "*.data"),
							new FileChooser.ExtensionFilter("xls files (*.xls)", "*.xls"));

					// The dialog returns null on cancel, which leaves the previous path, chart
					// title and data in place. A new file empties the data, so the next start
					// reads it.
					file = fileChooser.showOpenDialog(null);
					if(file != null) {
						filePath = file.getAbsolutePath();
						getMain().getLineChart().setTitle(file.getName());
						data.clear();
					}

				}
			};

			static EventHandler<ActionEvent> saveFileButtonListener = new EventHandler<ActionEvent>() {
				@Override
				public void handle(ActionEvent event) {
					FileChooser fileChooser = new FileChooser();
					//Set extension filter
					FileChooser.ExtensionFilter allFilter = new FileChooser.ExtensionFilter("All files (*.*)", "*.*");
					FileChooser.ExtensionFilter csvFilter = new FileChooser.ExtensionFilter("csv files (*.csv)", "*.csv");
					FileChooser.ExtensionFilter txtFilter = new FileChooser.ExtensionFilter("txt files (*.txt)", "*.txt");
					FileChooser.ExtensionFilter xlsFilter = new FileChooser.ExtensionFilter("xls files (*.xls)", "*.xls");
					FileChooser.ExtensionFilter dataFilter = new FileChooser.ExtensionFilter("data files (*.data)", "*.data");
					fileChooser.getExtensionFilters().addAll(csvFilter, txtFilter, xlsFilter, allFilter, dataFilter);
					File file = fileChooser.showSaveDialog(null);
					if(file != null) {
						try {
							// The separator passed is the one currently picked in the combo box,
							// whichever separator the data was read with.
							FileProcessing.mapToLines(data, main.getSeparators().getValue(), file);
						} catch (IOException e) {
							e.printStackTrace();
							// showAndWait blocks this handler until the dialog is dismissed.
							new Alert(Alert.AlertType.ERROR, "Salvestamine ebaõnnestus: " + e.getMessage(), ButtonType.OK).showAndWait();
						}
					}
				}
			};

			/**
			 * 1. Get options from gui
			 * 2. Get a list of headers
			 * 3. Get a string operation and parse it
			 */
			static EventHandler<ActionEvent> startButtonListener = new EventHandler<ActionEvent>() {
				@Override
				public void handle(ActionEvent event) {
					// Times the whole start, including any file read, and prints the milliseconds
					// to standard output at the end.
					Long start = System.currentTimeMillis();
					// parseInt throws on empty or non-numeric text; this happens outside the try,
					// so the handler stops before anything is read or logged.
					int rowsToSkip = Integer.parseInt(getMain().getRowsToSkip().getText());
					// Only the No button matters: headers are assumed unless No is selected, so a
					// state with neither button selected counts as having headers.
					boolean hasHeaders = true;
					boolean yesSelected = getMain().getFileHasHeadersYes().isSelected();
					boolean noSelected = getMain().getFileHasHeadersNo().isSelected();
					String separatorValue = getMain().getSeparators().getValue();
					if(noSelected) {
						hasHeaders = false;
					}
					boolean naSelected = getMain().getIgnoreNaValues().isSelected();
					String naValue = getMain().getNaValueText().getText();
					// The file is read only while the map is empty, so each later start filters
					// the rows kept by the previous one; the clear handler and choosing a file
					// empty the map to force a fresh read. Unless N/A values are ignored, N/A
					// becomes naValue.
					if(data.size() == 0) {
						data = FileProcessing.readFile(filePath, hasHeaders, rowsToSkip, separatorValue, naSelected ? null : naValue);
					}
					try {
						// The options are logged on every start, even when the map was kept and
						// the read options had no effect.
						getMain().getOutput().appendText("Ignoreeri: "+String.valueOf(rowsToSkip)+" rida\n");
						getMain().getOutput().appendText("Failil on päised? Jah"+yesSelected+"\n");
						getMain().getOutput().appendText("Failil on päised? Ei"+noSelected+"\n");
						getMain().getOutput().appendText("N/A väärtuseks: "+naValue+"\n");
						getMain().getOutput().appendText("Ignoreerida N/A väärtusi?: "+naSelected+"\n");
						getMain().getOutput().appendText("Valitud eraldised: "+separatorValue +"\n");
						getMain().getOutput().appendText("\n");
						String input = parseUserInput(getMainArea().getText());
						headers = FileProcessing.headers(data);
						// Row positions whose values satisfy the expression; constructNewMap keeps
						// only those rows for the listed headers.
						List<Integer> indexes = Operations.findFilteredRows(data, input);
						data = FileProcessing.constructNewMap(data, indexes, headers);
						// X is ten times the number of points already plotted and Y is the number
						// of rows kept; with two earlier points, a start that keeps 40 rows adds
						// the point (20, 40).
						getMain().getSeries().getData().add(new XYChart.Data(getMain().getSeries().getData().size()*10, indexes.size()));
					} catch (Exception e) {
						e.printStackTrace();
					}
					Long end = System.currentTimeMillis();
					System.out.println("Aega kulus: "+(end-start));
				}
			};

			public static EventHandler<ActionEvent> summaryButtonListener = new EventHandler<ActionEvent>() {
				@Override
				public void handle(ActionEvent event) {
					Scene scene = new Scene(new Group());
					Stage stage = new Stage();
					TableView table = new TableView();

					stage.setTitle("File Info");
					stage.setWidth(360);
					stage.setHeight(490);

					final Label label = new Label("Summary");
					label.setFont(new Font("Arial", 15));

					table.setEditable(true);

					TableColumn min = new TableColumn("Min");
					TableColumn max = new TableColumn("Max");
					TableColumn  median = new TableColumn("Median");
					TableColumn mean = new TableColumn("Mean");
					// Each column's statistic is a method of this one instance; summaryCell turns
					// a thrown RuntimeException into an empty cell.
					Operations operations = new Operations();
					min.setCellValueFactory(summaryCell(operations::findMinValue));
					max.setCellValueFactory(summaryCell(operations::findMaxValue));
					median.setCellValueFactory(summaryCell(operations::findMedianValue));
					mean.setCellValueFactory(summaryCell(operations::findMeanValue));

					// The columns appear in the order Max, Min, Median, Mean, not the order they
					// were created.
					table.getColumns().addAll(max, min, median, mean);
					// One row for each column of the current data, in the data's column order.
					table.getItems().addAll(data.values());

					final VBox vbox = new VBox();
					vbox.setSpacing(5);
					vbox.setPadding(new Insets(10, 0, 0, 10));
					vbox.getChildren().addAll(label, table);

					((Group) scene.getRoot()).getChildren().addAll(vbox);

					stage.setScene(scene);
					stage.show();
				}
			};

			static EventHandler<ActionEvent> saveLogButtonListener = new EventHandler<ActionEvent>() {
				@Override
				public void handle(ActionEvent event) {
					// No extension filters are set, so any name is accepted. Files.writeString
					// writes UTF-8 and creates or overwrites the file.
					File file = new FileChooser().showSaveDialog(null);
					if(file != null) {
						try {
							// Saves only the output area's text, which the popup's OK button
							// overwrites with the current expression.
							Files.writeString(file.toPath(), main.getOutput().getText());
						} catch (IOException e) {
							e.printStackTrace();
							new Alert(Alert.AlertType.ERROR, "Salvestamine ebaõnnestus: " + e.getMessage(), ButtonType.OK).showAndWait();
						}
					}
				}
			};

			static EventHandler<ActionEvent> workflowButton = new EventHandler<ActionEvent>() {
				@Override
				public void handle(final ActionEvent e) {

					// The popup has a fixed 700 by 600 size; the label wraps at 660 pixels so the
					// steps fit inside its 20 pixel margin.
					Pane box = new Pane();
					Stage popupStage = new Stage();
					Scene scene = new Scene(box, 700, 600);
					Label steps = new Label(
							"1. \"Vali fail\": vali andmefail.\n\n" +
							"2. Määra, mitu rida faili algusest eemaldada, eraldaja, kas failil on päised ning kuidas toimida N/A väärtustega.\n\n" +
							"3. Vajuta \"Start\": fail loetakse sisse.\n\n" +
							"4. \"Ava filtri toimingud\": koosta filter ja vajuta \"OK\".\n\n" +
							"5. Vajuta \"Start\": filter rakendatakse ja joonis näitab, mitu rida alles jäi. Iga järgmine \"Start\" kitsendab tulemust.\n\n" +
							"6. \"Info\" näitab veergude kokkuvõtet, \"Salvesta\" salvestab andmed ja \".log\" salvestab toimingute logi.\n\n" +
							"7. \"Kustuta\": alusta otsast peale.");
					steps.setLayoutX(20);
					steps.setLayoutY(20);
					steps.setMaxWidth(660);
					steps.setWrapText(true);
					steps.setFont(new Font("Arial", 15));
					box.getChildren().add(steps);

					popupStage.setScene(scene);
					popupStage.show();
				}
			};

			static EventHandler<ActionEvent> naCheckboxListener = new EventHandler<ActionEvent>() {

				@Override
				public void handle(ActionEvent event) {
					// While N/A values are ignored the field is read-only but keeps its text;
					// Start still logs that text, but it passes null to readFile in that case.
					if(getMain().getIgnoreNaValues().isSelected()) {
						getMain().getNaValueText().setEditable(false);
					}else {
						getMain().getNaValueText().setEditable(true);
					}
				}
			};

			static EventHandler<ActionEvent> clear = new EventHandler<ActionEvent>() {
				@Override
				public void handle(ActionEvent event) {
					// Resets the chart, the log and the read options to their defaults (headers
					// yes, space separator, no skipped rows). Emptying data makes the next start
					// read filePath again, while the chosen path and the filter expression are
					// left as they are.
					main.getSeries().getData().clear();
					main.getOutput().clear();
					main.getFileHasHeadersNo().setSelected(false);
					main.getFileHasHeadersYes().setSelected(true);
					main.getNaValueText().clear();
					main.getSeparators().setValue(" ");
					main.getRowsToSkip().setText("0");
					data.clear();
				}
			};

			/**
			 * Each token handler appends a trailing space so that tokens stay separate words;
			 * parseUserInput relies on word boundaries to find AND and OR.
			 */
			private static EventHandler<ActionEvent> addAnd = new EventHandler<ActionEvent>() {
				@Override
				public void handle(ActionEvent event) {
					mainArea.appendText("AND ");
				}
			};

			private static EventHandler<ActionEvent> addOr = new EventHandler<ActionEvent>() {
				@Override
				public void handle(ActionEvent event) {
					mainArea.appendText("OR ");
				}
			};

			private static EventHandler<ActionEvent> addLeftBracet = new EventHandler<ActionEvent>() {
				@Override
				public void handle(ActionEvent event) {
					mainArea.appendText("( ");
				}
			};

			private static EventHandler<ActionEvent> addRightBracet = new EventHandler<ActionEvent>() {
				@Override
				public void handle(ActionEvent event) {
					mainArea.appendText(") ");
				}
			};

			private static EventHandler<ActionEvent> cleanTextField = new EventHandler<ActionEvent>() {
				@Override
				public void handle(ActionEvent event) {
					// Clears only the expression, not the loaded data or the log.
					mainArea.clear();
				}
			};

			static EventHandler<ActionEvent> openPopupButtonListener = new EventHandler<ActionEvent>() {

				@Override
				public void handle(final ActionEvent e) {
					// Controls are placed by absolute coordinates in a fixed 550 by 550 pane.
					Pane box = new Pane();
					Stage popupStage = new Stage();
					Scene scene = new Scene(box, 550, 550);
					HBox filterOptions = new HBox();
					filterOptions.setLayoutY(200);
					filterOptions.setLayoutX(400);
					filterOptions.setSpacing(5);
					VBox filterBox = new VBox();
					filterBox.setLayoutY(125);
					filterBox.setLayoutX(400);
					filterBox.setSpacing(5);
					HBox columnFilter = new HBox();
					columnFilter.setLayoutY(50);
					columnFilter.setLayoutX(50);
					columnFilter.setSpacing(10);
					
					//MAIN WINDOW
					popupStage.setTitle("Filtri toimingud");
					popupStage.setResizable(false);
					// Each opening adds the same shared text area to a new pane; JavaFX removes a
					// node from its previous parent when it is added to another, so it only ever
					// shows in the latest popup.
					mainArea.setPrefSize(500, 300);
					mainArea.setLayoutY(250);
					mainArea.setLayoutX(27.5);
					mainArea.setWrapText(true);
					mainArea.setFont(Font.font("Consolas", FontWeight.SEMI_BOLD, 18));

					//FILTER OPERATIONS BUTTONS
					Button addAnd = new Button("Lisa filter AND");
					addAnd.setPrefWidth(100);
					addAnd.addEventHandler(ActionEvent.ACTION, Controller.addAnd);
					
					Button addOr = new Button("Lisa filter OR");
					addOr.setPrefWidth(100);
					addOr.addEventHandler(ActionEvent.ACTION, Controller.addOr);
					
					Button addLeftBracet = new Button("(");
					addLeftBracet.addEventHandler(ActionEvent.ACTION, Controller.addLeftBracet);
					
					Button addRightBracet = new Button(")");
					addRightBracet.addEventHandler(ActionEvent.ACTION, Controller.addRightBracet);
					
					ComboBox headerOptions = new ComboBox();
					headerOptions.setMinWidth(150);
					Collections.addAll(headers);
					// The observable list is backed by headers itself, so the box offers the
					// column names from the most recent start.
					ObservableList headerList = FXCollections.observableList(headers);
					headerOptions.setItems(headerList);
					// The pick is appended when the list closes and then cleared, so picking the
					// same header again appends it again, and closing the list unpicked adds nothing.
					headerOptions.setOnHidden(new EventHandler<Event>() {
						@Override
						public void handle(Event event) {
							if(headerOptions.getValue() != null) {
								mainArea.appendText(headerOptions.getValue()+" ");
								headerOptions.setValue(null);
							}
						}
					});

					ComboBox equations = new ComboBox();
					equations.setMinWidth(75);
					String[] operators = new String[] {">", "<", "!=", "="};
					List<String> operatorsList = Arrays.asList(operators);
					ObservableList operationsList = FXCollections.observableList(operatorsList);
					equations.setItems(operationsList);
					// Like the header box, picking the same operator again appends it again.
					equations.setOnHidden(new EventHandler<Event>() {
						@Override
						public void handle(Event event) {
							if(equations.getValue() != null) {
								mainArea.appendText(equations.getValue()+" ");
								equations.setValue(null);
							}
						}
					});
					
					TextField filterValue = new TextField();
					filterValue.setMinWidth(100);
					filterValue.setOnKeyPressed(new EventHandler<KeyEvent>() {
						@Override
						public void handle(KeyEvent keyEvent) {
							// Enter appends the value but does not clear the field, so pressing it
							// twice appends the value twice.
							if(keyEvent.getCode() == KeyCode.ENTER) {
								String val = filterValue.getText();
								// Numbers go in as they are, anything else is quoted
								if(val.matches("-?\\d+") || val.matches("-?\\d+\\.\\d+")) {
									mainArea.appendText(val+" ");
								}else {
									String value = "'"+filterValue.getText()+"'";
									mainArea.appendText(value+" ");
								}
							}
						}
					});
					
					//Button that cleans the text filed
					Button clean = new Button("Kustuta");
					clean.setLayoutY(200);
					clean.setLayoutX(100);
					clean.addEventHandler(ActionEvent.ACTION, cleanTextField);
					
					//Button that parses and applies the values onto the program
					Button okButton = new Button("OK");
					okButton.setLayoutX(100);
					okButton.setLayoutY(100);
					okButton.setShape(new Circle(30));
					okButton.setMinSize(60, 60);
					okButton.setMaxSize(60, 60);
					okButton.setOnAction(new EventHandler<ActionEvent>() {
						@Override
						public void handle(ActionEvent event) {
							String input = mainArea.getText();
							// Newlines and tabs become single spaces. The expression is then only
							// echoed to the output, replacing the log, because Start reads the
							// text area itself.
							String cleanInput = input.replaceAll("\\s", " ");
							System.out.println(cleanInput);
							main.getOutput().setText(cleanInput+"\n");
							popupStage.close();
						}
					});

					columnFilter.getChildren().addAll(headerOptions, equations, filterValue);
					filterOptions.getChildren().addAll(addLeftBracet, addRightBracet);
					filterBox.getChildren().addAll(addAnd, addOr);
					box.getChildren().addAll(mainArea, filterOptions, filterBox, columnFilter, clean, okButton);


					///////////////
					//SCENE SETTING
					///////////////
					popupStage.setScene(scene);
					popupStage.show();
				}
			};

			/**
			 * Every "=" but that of "!=" is doubled, and the words "AND" and "OR" become "&&" and
			 * "||", so "age > 30 AND name = 'x'" turns into "age > 30 && name == 'x'".
			 */
			static String parseUserInput(String areaText) {
				// The lookbehind leaves "!=" alone, so "a != 1" is unchanged while "a = 1" becomes
				// "a == 1".
				String result = areaText.replaceAll("(?<!!)=", "==");
				// Word boundaries stop matches inside longer words, so a header such as BAND or
				// ORDER is left as it is.
				result = result.replaceAll("\\bAND\\b", "&&");
				result = result.replaceAll("\\bOR\\b", "||");
				return result;
			}



			/**
			 * A cell of the Info table: the statistic of the row's column, or empty when the column
			 * holds text or nothing.
			 */
			private static Callback<CellDataFeatures<List<String>, String>, ObservableValue<String>> summaryCell(Function<List<String>, Double> statistic) {
				// cell.getValue() is the row's list of cell strings, and the statistic's result is
				// shown through String.valueOf.
				return cell -> {
					try {
						return new SimpleStringProperty(String.valueOf(statistic.apply(cell.getValue())));
					} catch (RuntimeException e) {
						return new SimpleStringProperty("");
					}
				};
			}

			public void setMain(Main main) {
				// The value is stored in the static field, so all handlers share one Main and the
				// last call wins.
				this.main = main;
			}

			public static Main getMain() {
				return main;
			}

			public String getFilePath() {
				return filePath;
			}

			public void setFilePath(String filePath) {
				this.filePath = filePath;
			}

			public static  TextField getExpressionArea() {
				return expressionArea;
			}

			public void setExpressionArea(TextField expressionArea) {
				this.expressionArea = expressionArea;
			}

			public Map<String, List<String>> getData() {
				return data;
			}

			public void setData(Map<String, List<String>> data) {
				// A map set here is used by the next start without reading the file, unless it is
				// empty.
				this.data = data;
			}

			public static TextArea getMainArea() {
				return mainArea;
			}

			public static void setMainArea(TextArea mainArea) {
				Controller.mainArea = mainArea;
			}

			public static File getFile() {
				return file;
			}

			public static List<String> getHeaders(){
				// Returns the live list, which is the same list the popup's header box wraps; a
				// later start replaces it with a new list.
				return headers;
			}
}
