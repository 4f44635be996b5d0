package com.taldevex.file;

// Static utilities for manipulating/checking a page id.
//
// The low 20 bits of a page id are the page number within a file; the bits
// above them are the file id. The low 7 bits of the file id are the relative
// file id (0..127) and the remaining bits are the page size id.

public class fileIdMap
{
  private int pageSizeId;
  private int relativeFileId;
  private int fileId;
  private static final int MAX_FILE_ID_VALUE = 127;

  public fileIdMap(int file)
  {
    fileId = extractFileId(file);
    splitFileId();
  }

  fileIdMap(int pageSizeIndex, int fileIndex)
  {
    pageSizeId = pageSizeIndex;
    relativeFileId = fileIndex;
    combineFileId();
  }

  public int constructPSGroupPageIdFor(int pageNum)
  {
    int pageId = getPageIdBase() + pageNum;
    return pageId;
  }

  public int getFileId()
  {
    return fileId;
  }

  public final String getFileExtName()
  {
    String fileExt = "";
    // 1.pageSizeIndex is zero based - no suffix for index 0, "$<n>" otherwise
    if( pageSizeId != 0 )
    {
      fileExt += ("$" + pageSizeId);
    }
    // 2.relFileId is zero based - no suffix for 0, "$$<n>" otherwise
    if( relativeFileId != 0 )
    {
      fileExt += ("$$" + relativeFileId);
    }
    return fileExt;
  }

  public final int getPageSizeId()
  {
    return pageSizeId;
  }

  public int getRelativeFileId()
  {
    return relativeFileId;
  }

  public static boolean checkForMaxPageNumber(int pageId)
  {
    // The mask caps the value at 0xFFFFF, so this is true only for the last page number that fits
    // in 20 bits.
    if( (pageId & 0x000fffff) >= 0x000fffff )
    {
      return true;
    }
    return false;
  }

  public static boolean checkForMaxFileId(int pageId)
  {
    // Masking with 0x7f keeps only the relative file id and drops the page size id bits.
    int fileId = pageId>>20;
    fileId = fileId & 0x0000007f;
    if( fileId == MAX_FILE_ID_VALUE )
    {
      return true;
    }
    return false;
  }

  // return 12 bit Database file ID of the page
  //
  public static int getFileId(int pageId)
  {
    return extractFileId(pageId);
  }

  // return the first page id of the file containing the given page
  //
  public static int getPageZeroId(int pageId)
  {
    int fileId = extractFileId(pageId);
    return (fileId << 20);
  }

  // return the page id with its low 27 bits cleared
  public static int getFileZeroPageZeroId(int pageId)
  {
    // Shifting by 27 drops the 20 page bits and the 7 relative file bits, so only the page size id
    // bits survive, back in their original position.
    pageId = pageId>>27;
    return (pageId << 27);
  }

  private void combineFileId()
  {
    // For example, page size id 2 and relative file 3 give file id 259, whose first page id is 259
    // << 20.
    fileId = pageSizeId << 7;
    fileId += relativeFileId;
  }

  private int getPageIdBase()
  {
    return fileId << 20;
  }

  private void splitFileId()
  {
    pageSizeId = fileId >> 7;
    relativeFileId = fileId & MAX_FILE_ID_VALUE;
  }

  // return the 12 bit of files number
  private static int extractFileId(int pageId)
  {
    // This is an arithmetic shift, so a page id with bit 31 set yields a negative file id.
    pageId = pageId>>20;
    return pageId;
  }
}
