/*
 * Binds product thumbnails into grid cells, keeping its own reference to the product list that is
 * also passed to ArrayAdapter. getView inflates grid_item only when no recycled view is supplied
 * and caches its child views in a ProductHolder tag, then loads the image through ImageLoader and
 * sets the title. getCount, getView, add and addAll all use _products, so a list set through
 * setProducts drives the grid while ArrayAdapter keeps the original one. add and addAll do not
 * notify the view, so callers must call notifyDataSetChanged.
 */
package app.tordavia.shared.fragments;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.tordavia.shared.R;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import sdk.tordavia.webservice.models.ProductThumbnail;

public class ProductCategoryTabletArrayAdapter extends ArrayAdapter<ProductThumbnail> {

  private final Activity _context;
  private List<ProductThumbnail> _products;
  private LayoutInflater _inflater;

  public ProductCategoryTabletArrayAdapter(Activity context, List<ProductThumbnail> products) {
    super(context, R.layout.grid_item, products);
    
    _context = context;
    
    _products = products;   
    _inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
    }

  	@Override
  	public int getCount() {
  	     // The count comes from _products, so it follows a list swapped in by setProducts.
  	     return _products.size();

  	}
  	
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      // A recycled view already carries its holder, so inflating and the findViewById lookups
      // happen only for new rows.
      View rowView = convertView;
      
      ProductHolder holder;
      
      ProductThumbnail product = _products.get(position);

      // reuse views
      if (rowView == null) {
		holder = new ProductHolder();
		rowView = _inflater.inflate(R.layout.grid_item, null);
		
		holder.imageLoader = ImageLoader.getInstance();
		holder.imgThumbnail =(ImageView)rowView.findViewById(R.id.movieitem);
		holder.txtTitle = (TextView)rowView.findViewById(R.id.movietitle);
		holder.imgItemActionDownloaded = (ImageView)rowView.findViewById(R.id.itemactiondownloaded);
		holder.imgItemActionDownloading = (ImageView)rowView.findViewById(R.id.itemactiondownloading);
		holder.txtItemActionTitle = (TextView)rowView.findViewById(R.id.itemactiontitle);
		
        rowView.setTag(holder);
        rowView.setTag(holder);
      }

      // fill data
      holder = (ProductHolder) rowView.getTag();
      // Products whose Id is Integer.MAX_VALUE are not bound; the view is returned as inflated or
      // as recycled.
      if (product.Id != Integer.MAX_VALUE)
      {
    	  holder.imageLoader.displayImage(product.ThumbnailUrl,holder.imgThumbnail);
    	  holder.txtTitle.setText(product.Name);
      }
      
      return rowView;
    }
    
    //This is our custom "holder" for the widgets used in a grid item
   public static class ProductHolder{
 	  ImageView imgThumbnail;
 	  TextView txtTitle;
 	  ImageView imgItemActionDownloaded;
 	  ImageView imgItemActionDownloading;
 	  TextView txtItemActionTitle;
 	  ImageLoader imageLoader;
    }
   

   
   public List<ProductThumbnail> getProducts(){
		return _products;
   }
   
   public void setProducts(List<ProductThumbnail> products){
		_products = products;
   }
   
   @Override
   public void add(ProductThumbnail product){
		_products.add(product);
   }
   
   public void addAll(List<ProductThumbnail> products){
		_products.addAll(products);
   }

}
