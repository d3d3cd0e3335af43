/*
 * Drives the JavaFX main window end to end inside one toolkit that the whole class shares. Before
 * each test a four-row CSV is written to the temporary folder, the Controller is pointed at it
 * with its data and filter area emptied, and a fresh Main window opens. Tests then press buttons
 * by their text and read the chart series, the output area and controller.getData() back. Actions
 * go through fx or run, which hand work to the FX thread and block the test thread until it ends,
 * so an exception thrown in a handler reaches the test as the cause of an ExecutionException.
 */
package org.quavozo.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.security.Permission;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.control.MenuBar;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.quavozo.main.Operations;

class MainTest {

	@TempDir
	Path dir;

	private Main main;
	private Controller controller = new Controller();

	@BeforeAll
	static void startToolkit() {
		// Another test class may already have started the toolkit in this JVM; startup then throws
		// IllegalStateException, and the running toolkit is reused.
		try {
			Platform.startup(() -> {});
		} catch (IllegalStateException alreadyStarted) {
		}
		// closeWindows hides every window after each test; without this the toolkit would exit
		// when the last one closes, later runLater calls would never run, and fx would time out.
		Platform.setImplicitExit(false);
	}

	@BeforeEach
	void openWindow() throws Exception {
		// Shared state is reset first so rows and filter text from an earlier test never carry
		// over; the file's rows are id 1 to 4, name x, x, y, x and A 1, 3, 5, 7.
		controller.setData(new HashMap<>());
		Controller.getMainArea().clear();
		controller.setFilePath(write("id,name,A\n1,x,1\n2,x,3\n3,y,5\n4,x,7\n"));
		main = fx(() -> {
			Main window = new Main();
			window.start(new Stage());
			// Set once the window's box exists; tests that press Kustuta choose it again before
			// their next Start.
			window.getSeparators().setValue(",");
			return window;
		});
	}

	@AfterEach
	void closeWindows() throws Exception {
		// Copies the list because hiding a window removes it from Window.getWindows() while
		// forEach walks it.
		run(() -> new ArrayList<>(Window.getWindows()).forEach(Window::hide));
	}

	private String write(String text) throws Exception {
		Path file = Files.createTempFile(dir, "data", ".csv");
		Files.writeString(file, text);
		return file.toString();
	}

	/** Runs the call on the JavaFX thread and waits for it. */
	static <T> T fx(Callable<T> call) throws Exception {
		CompletableFuture<T> result = new CompletableFuture<>();
		Platform.runLater(() -> {
			try {
				result.complete(call.call());
			} catch (Throwable t) {
				result.completeExceptionally(t);
			}
		});
		// Waits at most 10 seconds; a call that does not return, such as Start while its alert
		// waits for OK, ends in TimeoutException instead of hanging the run.
		return result.get(10, TimeUnit.SECONDS);
	}

	static void run(Runnable step) throws Exception {
		fx(() -> {
			step.run();
			return null;
		});
	}

	private static Parent root(Window window) {
		return window.getScene().getRoot();
	}

	private void fire(String text) throws Exception {
		press(root(main.getLineChart().getScene().getWindow()), text);
	}

	private void start(String filter) throws Exception {
		run(() -> Controller.getMainArea().setText(filter));
		fire("Start");
	}

	/** The window that the last step opened, besides the main window. */
	private Window newWindow() throws Exception {
		// Keeps every window but the main one and reduce picks the last in Window.getWindows()
		// order; get() throws if nothing else is open.
		return fx(() -> Window.getWindows().stream().filter(w -> w != main.getLineChart().getScene().getWindow())
				.reduce((first, last) -> last).get());
	}

	private List<Number> chartCounts() {
		return main.getSeries().getData().stream().map(point -> point.getYValue()).toList();
	}

	@Test
	void startReadsTheFileThenEachStartFiltersWhatTheLastOneKept() throws Exception {
		// Rows 2 and 4 have name x and A above 1 (3 and 7), so the first chart point is 2.
		start("A > 1 AND name = 'x'");
		assertEquals(List.of(2), chartCounts());
		assertEquals(List.of("id", "name", "A"), Controller.getHeaders());
		assertTrue(main.getOutput().getText().contains("Valitud eraldised: ,"));

		// This filter sees only rows 2 and 4, and just row 4 has A above 4, so the chart gains the
		// point 1 and the data shrinks to that row.
		start("A > 4");
		assertEquals(List.of(2, 1), chartCounts());
		assertEquals(Map.of("id", List.of("4"), "name", List.of("x"), "A", List.of("7")), controller.getData());
	}

	@Test
	void brokenLineIsReportedWithItsLineNumberAndLeftOut() throws Exception {
		controller.setFilePath(write("a\nb\nc\nid,A\n1,2\n3\n4,5\n"));
		run(() -> {
			main.getRowsToSkip().setText("3");
			Controller.getMainArea().setText("A > 0");
		});
		// Start shows a modal alert and does not return until OK is pressed, so it is fired from
		// another thread while this one looks for the alert.
		CompletableFuture<Void> started = CompletableFuture.runAsync(() -> {
			try {
				fire("Start");
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		DialogPane alert = null;
		// Polls every 50 ms for a window whose root is a DialogPane, giving up after 100 tries,
		// about five seconds.
		for (int tries = 0; alert == null && tries < 100; tries++) {
			Thread.sleep(50);
			alert = fx(() -> Window.getWindows().stream().map(w -> w.getScene().getRoot())
					.filter(DialogPane.class::isInstance).map(DialogPane.class::cast).findFirst().orElse(null));
		}
		assertEquals("Vigane rida: 6", alert.getContentText());
		DialogPane shown = alert;
		run(() -> ((Button) shown.lookupButton(ButtonType.OK)).fire());
		started.get(10, TimeUnit.SECONDS);
		assertEquals(Map.of("id", List.of("1", "4"), "A", List.of("2", "5")), controller.getData());
	}

	@Test
	void naValueReplacesNaUnlessIgnored() throws Exception {
		controller.setFilePath(write("A,B,C\n1,N/A,N/A\n"));
		run(() -> main.getNaValueText().setText("0"));
		start("A > 0");
		assertEquals(Map.of("A", List.of("1"), "B", List.of("0"), "C", List.of("0")), controller.getData());

		// Kustuta empties the data so the second Start reads the file again, this time keeping N/A
		// as it is.
		fire("Kustuta");
		run(() -> {
			main.getSeparators().setValue(",");
			main.getIgnoreNaValues().setSelected(true);
		});
		start("A > 0");
		assertEquals(List.of("N/A"), controller.getData().get("B"));
	}

	@Test
	void kustutaEmptiesEverythingAndTheNextStartReadsTheFileAgain() throws Exception {
		run(() -> {
			// With one line skipped and no headers, the header line is dropped and columns are
			// named by position, so A is the id column 1, 2, 3, 4 and A > 2 keeps 2 rows.
			main.getRowsToSkip().setText("1");
			main.getFileHasHeadersNo().setSelected(true);
		});
		start("A > 2");
		assertEquals(List.of(2), chartCounts());
		fire("Kustuta");
		assertEquals(List.of(), chartCounts());
		assertEquals("", main.getOutput().getText());
		assertTrue(controller.getData().isEmpty());
		assertTrue(main.getFileHasHeadersYes().isSelected());
		assertFalse(main.getFileHasHeadersNo().isSelected());
		assertEquals("0", main.getRowsToSkip().getText());

		run(() -> main.getSeparators().setValue(","));
		// Kustuta restored headers and zero skipped lines, so this read uses the header again and
		// A is 1, 3, 5, 7: three rows pass.
		start("A > 2");
		assertEquals(List.of(3), chartCounts());
	}

	@Test
	void ignoreeriMakesTheNaFieldReadOnly() throws Exception {
		run(() -> main.getIgnoreNaValues().fire());
		assertFalse(main.getNaValueText().isEditable());
		run(() -> main.getIgnoreNaValues().fire());
		assertTrue(main.getNaValueText().isEditable());
	}

	private static void press(Parent root, String text) throws Exception {
		// Every node with the button style class is cast to Button and matched on its text; the
		// first match is fired, and no match makes get() throw inside fx.
		run(() -> ((Button) root.lookupAll(".button").stream().filter(node -> text.equals(((Button) node).getText()))
				.findFirst().get()).fire());
	}

	/** Picks the item from the box's list as a click does: the list opens, the value is set, the list closes. */
	private static void pick(ComboBox<String> box, String item) throws Exception {
		run(() -> {
			box.show();
			box.setValue(item);
			box.hide();
		});
	}

	private static void type(TextField field, String text) throws Exception {
		run(() -> {
			field.setText(text);
			field.fireEvent(new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.ENTER, false, false, false, false));
		});
	}

	@Test
	@SuppressWarnings("unchecked")
	void filterPopupBuildsTheFilterAndOkCopiesIt() throws Exception {
		// Start loads the file so the popup's column box can list its headers; the filter area is
		// then cleared so the built text starts empty.
		start("A > 0");
		run(() -> Controller.getMainArea().clear());
		fire("Ava filtri toimingud");
		Parent popup = root(newWindow());
		List<Node> boxes = new ArrayList<>(popup.lookupAll(".combo-box"));
		ComboBox<String> columns = (ComboBox<String>) boxes.get(0);
		ComboBox<String> operators = (ComboBox<String>) boxes.get(1);
		TextField value = (TextField) popup.lookup(".text-field");
		assertEquals(List.of("id", "name", "A"), columns.getItems());

		press(popup, "(");
		pick(columns, "A");
		pick(operators, ">");
		type(value, "1");
		press(popup, "Lisa filter AND");
		pick(columns, "A");
		pick(operators, ">");
		type(value, "5.5");
		press(popup, ")");
		press(popup, "Lisa filter OR");
		pick(columns, "name");
		pick(operators, "=");
		type(value, "y");
		// Numbers go in bare and text in single quotes, each token followed by a space, hence the
		// trailing one.
		String filter = "( A > 1 AND A > 5.5 ) OR name = 'y' ";
		assertEquals(filter, Controller.getMainArea().getText());

		press(popup, "OK");
		assertEquals(filter + "\n", main.getOutput().getText());
		assertFalse(popup.getScene().getWindow().isShowing());

		fire("Ava filtri toimingud");
		press(root(newWindow()), "Kustuta");
		assertEquals("", Controller.getMainArea().getText());
	}

	@Test
	void parseUserInputTurnsTheFilterIntoJavaScript() throws Exception {
		assertEquals("A > 1 && name == 'x' || A != 4", Controller.parseUserInput("A > 1 AND name = 'x' OR A != 4"));
		Map<String, List<String>> data = new LinkedHashMap<>();
		data.put("ORDER", List.of("1", "4", "7", "2"));
		data.put("COLOR", List.of("a", "a", "b", "a"));
		// ORDER and COLOR contain OR yet are not rewritten. Row 0 has 1, a, 1 < 7; row 1 fails on
		// 4; row 2 fails on b but ORDER == 7 keeps it through ||; row 3 has 2, a, 2 < 7.
		assertEquals(List.of(0, 2, 3), Operations.findFilteredRows(data, Controller.parseUserInput("ORDER != 4 AND COLOR = 'a' AND ORDER < 7 OR ORDER = 7")));
	}

	@Test
	void infoShowsMaxMinMedianAndMeanOfEachColumn() throws Exception {
		fire("Info");
		assertTrue(((TableView<?>) root(newWindow()).lookup(".table-view")).getItems().isEmpty());

		start("A > 1 AND name = 'x'");
		fire("Info");
		TableView<?> table = (TableView<?>) root(newWindow()).lookup(".table-view");
		assertEquals(List.of("Max", "Min", "Median", "Mean"), table.getColumns().stream().map(TableColumn::getText).toList());
		List<List<?>> rows = new ArrayList<>();
		for (int row = 0; row < table.getItems().size(); row++) {
			int index = row;
			rows.add(table.getColumns().stream().map(column -> column.getCellData(index)).toList());
		}
		// Rows 2 and 4 remain, one table row per column in header order: id 2 and 4 give max 4,
		// min 2, median and mean 3; name holds text, so its row is empty strings; A 3 and 7 give
		// 7, 3, 5, 5.
		assertEquals(List.of(List.of("4.0", "2.0", "3.0", "3.0"), List.of("", "", "", ""), List.of("7.0", "3.0", "5.0", "5.0")), rows);
	}

	@Test
	void fileButtonsOpenTheirDialogs() throws Exception {
		// Headless Monocle has no native file dialog: it refuses to show one.
		for (String text : List.of("Vali fail", "Salvesta", ".log")) {
			ExecutionException refused = assertThrows(ExecutionException.class, () -> fire(text));
			assertInstanceOf(UnsupportedOperationException.class, refused.getCause(), text);
		}
	}

	private MenuBar menuBar() {
		return (MenuBar) root(main.getLineChart().getScene().getWindow()).lookup(".menu-bar");
	}

	@Test
	void workflowTellsTheSteps() throws Exception {
		run(() -> menuBar().getMenus().get(2).getItems().get(0).fire());
		String steps = ((Label) root(newWindow()).lookup(".label")).getText();
		for (String step : List.of("Vali fail", "eraldaja", "Ava filtri toimingud", "Start", "Info", "Salvesta", ".log", "Kustuta")) {
			assertTrue(steps.contains(step), step);
		}
	}

	@Test
	@SuppressWarnings("removal")
	void exitEndsTheProgram() throws Exception {
		// Allows every permission but turns System.exit into a SecurityException carrying the
		// status, so the JVM keeps running and the test sees the code.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			ExecutionException exit = assertThrows(ExecutionException.class,
					() -> run(() -> menuBar().getMenus().get(0).getItems().get(0).fire()));
			// The exception from exit passes out of the menu handler and through fx as the cause.
			assertEquals("exit 0", exit.getCause().getMessage());
		} finally {
			System.setSecurityManager(null);
		}
	}
}
