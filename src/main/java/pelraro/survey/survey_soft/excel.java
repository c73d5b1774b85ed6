/*
 * Builds and reads legacy .xls workbooks with Apache POI HSSF. Writing needs initialise(), then
 * row() before the cell() calls for that row, then save(). All cells share one style and set their
 * column's width. read1() flattens the first sheet to one cell per line, putting a placeholder
 * string where a cell is empty. read() joins each row's cells with commas and turns that
 * placeholder back into a blank.
 */
package pelraro.survey.survey_soft;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Iterator;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;

public class excel{

    private HSSFWorkbook workbook;
    private HSSFSheet sheet;
    private HSSFCellStyle style;
    private HSSFRow row;
    /**
     * Width in POI's units of 1/256 of a character; setColumnWidth changes only the widths applied
     * by later cell() calls.
     */
    private int columnWidth = 3500;

    public void initialise(String name){
        workbook = new HSSFWorkbook();
        sheet = workbook.createSheet(name);
        style = workbook.createCellStyle();
    }

    /**
     * Cells written after this call go into this row, until row() is called again.
     */
    public void row(int index){
        row = sheet.createRow(index);
    }

    public void setColumnWidth(int width){
        columnWidth = width;
    }

    public void cell(String data,int index){
        // Needs row() to have been called first; otherwise row is null and this line throws.
        HSSFCell cell = row.createCell(index);
        cell.setCellValue(data);
        cell.setCellStyle(style);
        sheet.setColumnWidth(index,columnWidth);
    }

    public void save(File file){
        // A failure is printed and passed on to the caller, whose catch reports it.
        try{
            File parent = file.getParentFile();
            if (!parent.exists()){
                parent.mkdirs();
            }

            FileOutputStream outputStream = new FileOutputStream(file);
            try{
                workbook.write(outputStream);
            }
            finally{
                outputStream.close();
            }
        }
        catch (Exception ae){
            ae.printStackTrace();
            throw new RuntimeException(ae.getMessage(), ae);
        }
    }

    /**
     * Reads the first sheet's rows in order, with only the cells each row holds. Any exception
     * ends reading, and the text gathered so far is still returned.
     */
    public String read(File file){
        StringBuilder builder = new StringBuilder();
        try {
            FileInputStream inputStream = new FileInputStream(file);
            HSSFWorkbook hssfworkbook  = new HSSFWorkbook(inputStream);
            org.apache.poi.ss.usermodel.Sheet hssfSheet = hssfworkbook.getSheetAt(0);
                Iterator<Row> rowIterator = hssfSheet.iterator();
                while (rowIterator.hasNext()){
                    Row row = rowIterator.next();
                    Iterator<Cell> cellIterator = row.cellIterator();
                    String s = "";
                    while (cellIterator.hasNext()){
                        Cell columnCell = cellIterator.next();
                        String data = columnCell.toString();

                        //for empty cell
                        if (data.contains("bchat-----ulzi-----bchat")){
                            // A placeholder cell becomes a single space: cells "A", placeholder,
                            // "3" build "A, ,3," and then "A, ,3".
                            s = s+" ,";
                        }
                        else {
                            s = s + data + ",";
                        }
                    }
                    // Drops the trailing comma. A row with no cells gives an empty line.
                    if (s.length() > 0){
                        s = s.substring(0,s.length()-1);
                    }
                    builder.append(s+"\n");
                }

                inputStream.close();
            }
        catch (Exception ae){
        }
        // trim() removes the final newline, and any blank lines or spaces at either end of the
        // text.
        return  builder.toString().trim();
    }

    /**
     * Emits one line per cell across all rows, without row boundaries, so the output does not show
     * where a row ends.
     */
    public String read1(File file){
        StringBuilder builder = new StringBuilder();
        try {
            FileInputStream inputStream = new FileInputStream(file);
            HSSFWorkbook hssfworkbook  = new HSSFWorkbook(inputStream);
            org.apache.poi.ss.usermodel.Sheet hssfSheet = hssfworkbook.getSheetAt(0);
            Iterator<Row> rowIterator = hssfSheet.iterator();
            while (rowIterator.hasNext()){
                Row row = rowIterator.next();
                Iterator<Cell> cellIterator = row.cellIterator();
                while (cellIterator.hasNext()){
                    Cell columnCell = cellIterator.next();
                    String data = columnCell.toString();
                    // Keeps only the text after the first ':': "Stn: 12" gives " 12", and text
                    // with no colon is kept whole because indexOf returns -1.
                    data  = data.substring(data.indexOf(":")+1);
                    //for empty cell
                    if (data.trim().isEmpty()){
                        // Blank or colon-only cells become the placeholder, so every cell still
                        // yields a non-empty line.
                        data = "bchat-----ulzi-----bchat";
                    }
                    builder.append(data+"\n");
                }
            }
            inputStream.close();
        }
        catch (Exception ae){
        }

        return  builder.toString().trim();
    }
}
